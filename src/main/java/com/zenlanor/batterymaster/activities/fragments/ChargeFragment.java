/*
 * Shows the battery's charge or discharge state: level, a remaining-time readout and a
 * charge-stage indicator. initView finds the views, sets placeholder progress and registers a
 * one-time layout pass that shrinks margins when the time block would crowd the remaining-time
 * label. Between onStart and onStop the fragment is registered with BatteryInfoManager, and each
 * level or connection callback reruns setState, which rereads level, charging flag and current
 * from that manager and sets texts, visibilities and the stage.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;
import com.zenlanor.batterymaster.utils.Tracker;
import com.zenlanor.batterymaster.views.AbstractBatteryView;
import com.zenlanor.batterymaster.views.ChargeTipView;

import java.util.Locale;

public class ChargeFragment extends NavigationBaseFragment implements
        BatteryInfoManager.OnBatteryListener {
    /**
     * Window tag applied to every instance, by the constructor and again by newInstance.
     */
    public static final String CHARGE_TAG = "Charge";
    private AbstractBatteryView mBatteryView;
    private TextView mHourNumView;
    private TextView mHour;
    private TextView mMinuteNumView;
    private TextView mRemain;
    private TextView mFullText;
    private TextView mBatteryLevel;
    private LinearLayout mTime; 
    private View mBatteryLife;
    /**
     * Pixel gap from the extend_time_and_buton_gap dimension, added into the overlap test in the
     * layout listener.
     */
    private int mExtendButtonGap;
    private ChargeTipView mProgressView;
    private Typeface mTypeface;

    public static ChargeFragment newInstance() {
        ChargeFragment fragment = new ChargeFragment();
        fragment.setWindowTag(CHARGE_TAG);
        return fragment;
    }

    public ChargeFragment() {
        setWindowTag(CHARGE_TAG);
    }

    private void initView(View view) {
        // The font is loaded from assets on each view creation; only the hour and minute digits
        // use it.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        mBatteryLife = view.findViewById(R.id.battery_life);
        mTime = (LinearLayout) view.findViewById(R.id.time);
        mFullText = (TextView) view.findViewById(R.id.full_battery);
        mHourNumView = (TextView) view.findViewById(R.id.hour_num);
        mHour = (TextView) view.findViewById(R.id.hour);
        mMinuteNumView = (TextView) view.findViewById(R.id.minute_num);
        mHourNumView.setTypeface(mTypeface);
        mMinuteNumView.setTypeface(mTypeface);
        mExtendButtonGap = getResources().getDimensionPixelOffset(R.dimen.extend_time_and_buton_gap);
        mBatteryLevel = (TextView) view.findViewById(R.id.battery_level);
        ImageButton back = (ImageButton) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBatteryActivity().getRootView().popWindow(true);
            }
        });
        mBatteryView = (AbstractBatteryView) view.findViewById(R.id.battery);
        mBatteryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.DefaultTracker.trackEvent("charge_page",
                        "click", "click_battery_img");
            }
        });
        // Placeholder showing 30 percent and a charging animation until setState replaces them
        // with real data.
        mBatteryView.setProgress(0.3f);
        mBatteryView.startCharge();
        mRemain = (TextView) view.findViewById(R.id.remain_time);
        mProgressView = (ChargeTipView) view
                .findViewById(R.id.chargeProgressView);
        mProgressView.setOnItemClickListener(new ChargeTipView.OnItemClickListener() {
            @Override
            public void onClick(int item) {
                switch (item) {
                    case ChargeTipView.SPEED :
                        Tracker.DefaultTracker.trackEvent("charge_page",
                                "click", "click_speed_img");
                        break;
                    case ChargeTipView.CONTINUOUS :
                        Tracker.DefaultTracker.trackEvent("charge_page",
                                "click", "click_continues_img");
                        break;
                    case ChargeTipView.TRICKLE :
                        Tracker.DefaultTracker.trackEvent("charge_page",
                                "click", "click_trickle_img");
                        break;
                    default :
                        break;
                }
            }
        });
        // Runs after layout because view positions are only known then; it removes itself first so
        // its own margin changes, which trigger another layout, do not run it again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int topRemain = mRemain.getTop();
                int bottomLife = mBatteryLife.getBottom();
                // Positive overlap means the battery_life bottom plus the gap reaches past the
                // remaining-time top. Example: bottom 500, top 480, gap 30 give 50; a progress
                // bottom margin of 40 is halved to 20, leaving 50 - 20 = 30, still positive, so
                // the time block's bottom margin is halved as well.
                int overlap = bottomLife - topRemain + mExtendButtonGap;
                if (overlap > 0) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mProgressView.getLayoutParams();
                    lp.bottomMargin /= 2;
                    mProgressView.setLayoutParams(lp);
                    overlap = overlap - lp.bottomMargin;
                    if (overlap > 0) {
                        LinearLayout.MarginLayoutParams timeparams = (LinearLayout.MarginLayoutParams) mTime.getLayoutParams();
                        timeparams.bottomMargin = timeparams.bottomMargin / 2;
                        mTime.setLayoutParams(timeparams);
                    }
                }
            }
        });
    }

    /**
     * Rereads level, charging and current from BatteryInfoManager on each call, so callers'
     * arguments play no part. Level is a percentage, shown as text and passed to the battery view
     * as a 0 to 1 fraction, so 45 becomes 0.45.
     */
    private void setState() {
        int level = BatteryInfoManager.getInstance().getLevel();
        boolean charging = BatteryInfoManager.getInstance().isCharging();
        int current = BatteryInfoManager.getInstance().getCurrent();
        int leftSec;
        int hour, minute;
        int remainMinutes;
        mBatteryLevel.setText(level + "%");
        mBatteryView.setProgress(level / 100.0f);

        if (charging) {
            //When charging
            mRemain.setText(R.string.charging_remaining);
            // A current of 0 is taken as unreadable, so no estimate is made: the label is replaced
            // and both digit fields read 00, while the hour views keep whatever visibility an
            // earlier call left them in.
            if (current == 0) {
                //Current could not be read
                mRemain.setText("Computing...");
                mHourNumView.setText(String.format(Locale.ENGLISH, "%02d", 0));
                mMinuteNumView.setText(String.format(Locale.ENGLISH, "%02d", 0));
            } else {
                // The charge estimate comes from level and current; when seconds2Hours gives 0,
                // the hour number and its label are removed from the layout with GONE instead of
                // showing 00.
                leftSec = BatteryUtil.getBatteryChargeRemainingTime(level, current);
                hour = BatteryUtil.seconds2Hours(leftSec);
                if (hour == 0) {
                    mHourNumView.setVisibility(View.GONE);
                    mHour.setVisibility(View.GONE);
                }else {
                    mHourNumView.setVisibility(View.VISIBLE);
                    mHour.setVisibility(View.VISIBLE);
                    mHourNumView.setText(String.format(Locale.ENGLISH, "%02d", hour));
                }
                remainMinutes = BatteryUtil.seconds2ExtraMinutes(leftSec);
                mMinuteNumView.setText(String.format(Locale.ENGLISH, "%02d", remainMinutes));
            }
            // The animation is restarted on every charging update; only the full case below stops
            // it.
            mBatteryView.startCharge();
            // Stages by level: up to 80 is speed, 81 to 99 continuous, exactly 100 full or
            // trickle. A level above 100 matches no branch and leaves visibilities and stage as
            // the previous call set them.
            if (level <= 80) {
                mRemain.setVisibility(View.VISIBLE);
                mTime.setVisibility(View.VISIBLE);
                mFullText.setVisibility(View.INVISIBLE);
                mProgressView.setState(ChargeTipView.STATE_SPEED);
            } else if (level >= 81 && level < 100) {
                mRemain.setVisibility(View.VISIBLE);
                mTime.setVisibility(View.VISIBLE);
                mFullText.setVisibility(View.INVISIBLE);
                mProgressView.setState(ChargeTipView.STATE_CONTINUOUS);
            } else if (level == 100) {
                mRemain.setVisibility(View.VISIBLE);
                mTime.setVisibility(View.VISIBLE);
                mFullText.setVisibility(View.INVISIBLE);
                // STATE_FULL is set first and replaced by STATE_TRICKLE when the battery isn't reported full.
                mProgressView.setState(ChargeTipView.STATE_FULL);
                // At 100 percent, a manager that does not report full means trickle charging: the
                // time block is hidden but the label stays with trickle text. Once full, label and
                // time give way to the full-battery text and the animation stops.
                if (!BatteryInfoManager.getInstance().isFull()) {
                    mProgressView.setState(ChargeTipView.STATE_TRICKLE);
                    mTime.setVisibility(View.INVISIBLE);
                    mRemain.setVisibility(View.VISIBLE);
                    mRemain.setText(R.string.trickle_charging_remaining);
                } else {
                    mRemain.setVisibility(View.INVISIBLE);
                    mTime.setVisibility(View.INVISIBLE);
                    mFullText.setVisibility(View.VISIBLE);
                    mBatteryView.stopCharge();
                }
            }
        } else {
            //When discharging
            mRemain.setText(R.string.battery_remaining);
            // Extra minutes from BackgroundProcessManager are converted to seconds and added to
            // the estimate from level alone; 15 extend minutes add 900 seconds.
            int extendSec = BackgroundProcessManager.getInstance().getExtendMinute() * 60;
            leftSec = extendSec + BatteryUtil.getBatteryRemainingTime(level);
            hour = BatteryUtil.seconds2Hours(leftSec);
            if (hour == 0) {
                mHourNumView.setVisibility(View.GONE);
                mHour.setVisibility(View.GONE);
            }else {
                mHourNumView.setVisibility(View.VISIBLE);
                mHour.setVisibility(View.VISIBLE);
                mHourNumView.setText(String.format(Locale.ENGLISH, "%02d", hour));
            }
            remainMinutes = BatteryUtil.seconds2ExtraMinutes(leftSec);
            mMinuteNumView.setText(String.format(Locale.ENGLISH, "%02d", remainMinutes));
            mBatteryView.stopCharge();
            mRemain.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.VISIBLE);
            mFullText.setVisibility(View.INVISIBLE);
            // Discharging always uses STATE_NONE, stops the animation and shows the label and time
            // block.
            mProgressView.setState(ChargeTipView.STATE_NONE);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        // Both flags are ignored; every plug or level change redoes the whole refresh.
        setState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, container, false);
        initView(view);
        return view;
    }

    /**
     * The level argument is ignored; setState reads the level again from BatteryInfoManager.
     */
    @Override
    public void onLevelChanged(int level) {
        setState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first refresh is skipped until the manager reports isPrepared; registering afterwards
     * lets the manager call onLevelChanged and onConnected for later changes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (BatteryInfoManager.getInstance().isPrepared())
            setState();
        BatteryInfoManager.getInstance().registerListener(this);
    }

    /**
     * Unregistering here matches the registration in onStart, so setState is no longer driven by
     * the manager while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        BatteryInfoManager.getInstance().unRegisterListener(this);
    }
}
