/*
 * Runs a three-stage cooling screen. A timed scan animation comes first. Next comes either a
 * result page that lists background processes with the temperature from BatteryInfoManager, or a
 * cooling-down page whose snow image slides down. The stage lives in the static mCurrentState and
 * the process list in the static mProcesses, so a recreated fragment's initView jumps straight to
 * the stored stage instead of rescanning. BackgroundProcessManager refills mProcesses through
 * onProcessChanged, and BatteryInfoManager callbacks rewrite the temperature text. When the scan
 * finishes, an empty process list skips the result page. Otherwise the result page's button kills
 * all processes on a background thread and moves on to cooling down.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.utils.Tracker;
import com.zenlanor.batterymaster.views.RapidCoolingScanView;
import com.ellevan.ads.utils.GoogleADUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键降温界面
 *
 */
public class RapidCoolFragment extends NavigationBaseFragment implements
        BackgroundProcessManager.OnProcessChangedListener, BatteryInfoManager.OnBatteryListener {

    /**
     * Milliseconds for the slide-in of the result page and the cooling page.
     */
    private static final int SHOW_DURATION = 256;

    /**
     * Static, so it outlives this fragment and is shared by every instance. onProcessChanged
     * clears and refills this same list object, which the adapter reads.
     */
    private static List<ProcessBean> mProcesses = new ArrayList<>();

    private ImageButton mBack;

    private RelativeLayout mScanningContainer;
    private RapidCoolingScanView mScanningView;

    private RelativeLayout mScanResultContainer;
    private TextView mScanResultTemperature;
    private TextView mScanResultTemperatureFormat;
    private TextView mScanResultTemperatureDesc;
    private Button mScanResultOptBtn;

    private RelativeLayout mCoolingDownNomalContainer;
    private ImageView mCoolingDownNomalCircle;
    private ImageView mCoolingDownNomalSnow;

    private RelativeLayout mCoolingDownAdContainer;

    private ListView mListView;
    private RapidCoolingAdapter mAdapter;

    private LinearLayout mNomalAdContainer;

    private static final int STATE_SCAN_ANIMATING = 0;
    private static final int STATE_SCAN_RESULT = 1;
    private static final int STATE_COOLING_DOWN = 2;

    /**
     * Static and starting at 0, so the first screen in a process is STATE_SCAN_ANIMATING, and
     * later instances restore whichever stage was last entered.
     */
    private static int mCurrentState;

    /**
     * Posts the post-scan transition onto the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onDestroyView. onScanFinished checks it, so a scan that ends after the view is gone
     * schedules no transition.
     */
    private boolean isDestroyed = false;

    private Typeface mTypeface;

    private void enterScanResult() {
        mCurrentState = STATE_SCAN_RESULT;
        mScanResultContainer.setVisibility(View.VISIBLE);
        // Slides the page in from the right: translationX goes from the screen width to 0 over
        // SHOW_DURATION ms.
        ValueAnimator animator = ValueAnimator.ofFloat(DimenUtils.getScreenWidth(), 0)
                .setDuration(SHOW_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mScanResultContainer.setTranslationX(value);
            }
        });
        animator.start();
    }

    private void startSnowAnimation() {
        // The snow ends halfway down the combined height. A 200 px circle and an 80 px snow image
        // give (200 + 80) / 2 = 140 px, using integer division. onGlobalLayout in initView uses
        // the same formula to place the snow without animating.
        int endValue = (mCoolingDownNomalCircle.getMeasuredHeight() + mCoolingDownNomalSnow
                .getMeasuredHeight()) / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0, endValue)
                .setDuration(1120);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mCoolingDownNomalSnow.setTranslationY(value);
            }
        });
        animator.start();
    }

    /**
     * Records the stage before animating, so a fragment recreated during the slide still restores
     * the cooling page. It then slides the cooling container in from the screen width to 0.
     */
    private void enterCoolingDown() {
        mCurrentState = STATE_COOLING_DOWN;
        mCoolingDownNomalContainer.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(DimenUtils.getScreenWidth(), 0)
                .setDuration(SHOW_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (false) {
                    mCoolingDownAdContainer.setTranslationX(value);
                } else {
                    mCoolingDownNomalContainer.setTranslationX(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chained on animation end so the snow drops only after the page has fully slid
                // in.
                startSnowAnimation();
            }
        });
        animator.start();
    }

    private boolean showAdIfNeeded() {
        return true;
    }

    private void initView(View v) {
        // The DINPro font from assets is applied to the three temperature text views below.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/DINPro-Regular.otf");
        mBack = (ImageButton) v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getBatteryActivity().getRootView().popWindow(true);
                Tracker.DefaultTracker.trackEvent("phone_cooler_page", "click", "click_back_btn");
            }
        });
        mScanningContainer = (RelativeLayout) v.findViewById(R.id.scanning_container);
        mScanningView = (RapidCoolingScanView) v.findViewById(R.id.scan_view);
        mScanningView.setOnScanListener(new RapidCoolingScanView.OnScanListener() {

            @Override
            public void onScanFinished() {
                if (!isDestroyed) {
                    // Waits 300 ms after the scan ends before switching pages.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // When no processes were found, the result page is skipped and the
                            // cooling page is shown directly.
                            if (mProcesses == null || mProcesses.size() == 0) {
                                enterCoolingDown();
                            } else {
                                enterScanResult();
                            }
                        }
                    }, 300);
                }
            }
        });

        mScanResultContainer = (RelativeLayout) v.findViewById(R.id.scan_result_container);
        mScanResultTemperature = (TextView) v.findViewById(R.id.scan_result_temperature);
        mScanResultTemperatureFormat = (TextView) v.findViewById(R.id.scan_result_temperature_format);
        mScanResultTemperatureDesc = (TextView) v.findViewById(R.id.scan_result_temperature_desc);
        mScanResultOptBtn = (Button) v.findViewById(R.id.scan_result_opt_btn);
        mScanResultOptBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // killAll runs on a new thread so it does not block the main thread.
                // enterCoolingDown starts at once and does not wait for it to finish.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BackgroundProcessManager.getInstance().killAll();
                    }
                }).start();
                enterCoolingDown();
                Tracker.DefaultTracker.trackEvent("phone_cooler_page", "click", "click_cooldown_btn");
            }
        });
        mScanResultTemperature.setTypeface(mTypeface);
        mScanResultTemperatureFormat.setTypeface(mTypeface);
        mScanResultTemperatureDesc.setTypeface(mTypeface);
        updateTemperature();
        mListView = (ListView) v.findViewById(R.id.listview);
        mAdapter = new RapidCoolingAdapter();
        mListView.setAdapter(mAdapter);

        mCoolingDownNomalContainer = (RelativeLayout) v.findViewById(R.id.cooling_down_nomal_container);
        mCoolingDownNomalCircle = (ImageView) v
                .findViewById(R.id.cooling_down_nomal_circle);
        mCoolingDownNomalSnow = (ImageView) v.findViewById(R.id.cooling_down_nomal_snow);
        // This registration and the process-manager one below are both undone in onDestroyView.
        BatteryInfoManager.getInstance().registerListener(this);

        BackgroundProcessManager.getInstance().registerListener(this);
        // Requests detection with detect(true). mProcesses is refilled only when onProcessChanged
        // is called.
        BackgroundProcessManager.getInstance().detect(true);

        mCoolingDownAdContainer = (RelativeLayout) v.findViewById(R.id.cooling_down_ad_container);
        mNomalAdContainer = (LinearLayout) v.findViewById(R.id.nomal_ad_container);

        // Restores the stored stage. Only STATE_SCAN_ANIMATING replays the 5000 ms scan. The other
        // stages hide the scanner and show their page at once, without the slide-in.
        switch (mCurrentState) {
            case STATE_SCAN_ANIMATING:
                mScanningView.startScanAnimation(5000);
                break;
            case STATE_SCAN_RESULT:
                mScanningContainer.setVisibility(RelativeLayout.GONE);
                // A stored result stage with no processes shows the cooling page but leaves
                // mCurrentState unchanged.
                if (mProcesses == null || mProcesses.size() == 0) {
                    mCoolingDownNomalContainer.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    mScanResultContainer.setVisibility(RelativeLayout.VISIBLE);
                }
                break;
            case STATE_COOLING_DOWN:
                mScanningContainer.setVisibility(RelativeLayout.GONE);
                mCoolingDownNomalContainer.setVisibility(RelativeLayout.VISIBLE);
                break;
        }
        // Heights are only known after layout, so this one-shot listener removes itself on first
        // layout. When the stored stage is cooling down, it then places the snow at its final
        // offset without animation.
        mCoolingDownNomalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mCoolingDownNomalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (mCurrentState == STATE_COOLING_DOWN) {
                    float toY = (mCoolingDownNomalCircle.getMeasuredHeight() + mCoolingDownNomalSnow
                            .getMeasuredHeight()) / 2;
                    mCoolingDownNomalSnow.setTranslationY(toY);
                }
            }
        });
    }

    private void setAdBannerSize(ImageView banner) {
        // Banner height is 4/7 of the width left after 55 dp. On a 1080 px screen where 55 dp is
        // 165 px, (1080 - 165) * 4 / 7 = 522 px. The banner's width is not changed.
        int screenWidth = DimenUtils.getScreenWidth();
        int padding = DimenUtils.dp2px(55);
        int picWidth = screenWidth - padding;
        int picHeight = picWidth * 4 / 7;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        params.height = picHeight;
        banner.setLayoutParams(params);
    }

    private void setupAdView() {
    }

    private void setupAdView(Object adItem) {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rapid_cool, container, false);
        // Starts an interstitial ad load before the views are set up.
        GoogleADUtils.loadGoogleInterAd(this);
        initView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BackgroundProcessManager.getInstance().unRegisterListener(this);
        BatteryInfoManager.getInstance().unRegisterListener(this);
        isDestroyed = true;
    }

    @Override
    public void onProcessChanged(int count) {
        // Clears and refills the shared list in place instead of replacing it, so the adapter and
        // every fragment instance keep reading the same object.
        mProcesses.clear();
        mProcesses.addAll(BackgroundProcessManager.getInstance().getProcesses());
        mAdapter.notifyDataSetChanged();
    }

    class RapidCoolingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list.
            if (mProcesses == null || mProcesses.size() == 0) {
                return 0;
            } else {
                return mProcesses.size();
            }
        }

        @Override
        public ProcessBean getItem(int position) {
            return mProcesses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses convertView and its tagged ViewHolder, so only new rows inflate and look up
            // their views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CBMasterApplication.getInstance())
                        .inflate(R.layout.rapid_cooling_list_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.name = (TextView) convertView.findViewById(R.id.app_name);
                holder.level = (TextView) convertView.findViewById(R.id.app_level);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
                holder.checkable = true;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProcessBean data = getItem(position);
            holder.icon.setImageDrawable(data.getIcon());
            holder.name.setText(data.getName());
            // Shows a level derived from the percent rather than the percent itself.
            holder.level.setText(String.valueOf(getLevel(data)));
            return convertView;
        }

        /**
         * Maps percent to a level in steps of 5, starting at 1: 0 to 4.99 give 1, 5 gives 2, and
         * 23.7 gives (23 + 5) / 5 = 5, since both the cast and the integer division truncate.
         */
        private int getLevel(ProcessBean bean) {
            return ((int) bean.getPercent() + 5) / 5;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView level;
        CheckBox checkbox;
        boolean checkable;
    }

    private void updateTemperature() {
        // The reading is truncated to an int and is not converted here. The preference only
        // chooses the unit sign: 0 picks the first escape and any other value picks the second.
        mScanResultTemperature.setText("" + (int) BatteryInfoManager.getInstance().getTemperature());
        int temperatureFormat = SettingPreference.getInstance().getTemperatureFormat();
        if (temperatureFormat == 0) {
            mScanResultTemperatureFormat.setText("\u2103");
        } else {
            mScanResultTemperatureFormat.setText("\u2109");
        }
    }

    /**
     * Connection changes and level changes both refresh the temperature text.
     */
    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        updateTemperature();
    }

    @Override
    public void onLevelChanged(int level) {
        updateTemperature();
    }
}
