/*
 * Runs the battery-optimize screen: a radar scan over the background processes, a background
 * gradient that blends to the target colors, and then a radar that either grows to full screen
 * width or shrinks into a corner with a result guide. onCreateView calls initView, which either
 * jumps straight to the end layout through setFinalState when there is nothing to clean, or calls
 * startScan after 300 ms. RadarView then calls the shared OnScanListener: STATE_CLEAR starts the
 * color blend, and onScanFinished kills the processes, fades out the scan views and, after
 * HIDE_DELAY, runs the animated extend or shrunk. Each of those animators reports STATE_ALLMOST
 * back into the same listener once, guarded by mIsAllMostFirst, and that call computes and shows
 * the estimated extra battery time. mShouldExtend chooses between the two layouts, and mIssuesNum,
 * set by startScan, drives both the blend duration and the time estimate.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;
import com.zenlanor.batterymaster.views.AngleGradientDrawable;
import com.zenlanor.batterymaster.views.RadarView;
import com.zenlanor.batterymaster.views.ScanDisplayView;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import jonathanfinerty.once.Once;

public class OptimizeFragment extends NavigationBaseFragment {
    private RadarView mRadarView;
    private RadarView.OnScanListener mOnScanListener;
    private RelativeLayout mRadarContainer;
    private ViewGroup mRemaningCon;
    private ViewGroup mResultCon;
    private TextView mRemaningHour;
    private TextView mRemaningMinute;
    private TextView mExtendHour;
    private TextView mExtendMinute;
    private TextView mExtendTimeView;
    private TextView mShrunkExtendTimeView;
    private TextView mExtendH;
    private TextView mExtendM;
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private ValueAnimator mExtendAnimator;
    private ValueAnimator mShrunkAnimator;
    /**
     * Makes the animated extend or shrunk send STATE_ALLMOST only once. Nothing in this class sets
     * it back to false.
     */
    private boolean mIsAllMostFirst;
    private AngleGradientDrawable mBgDrawable;
    /**
     * The mCur* colors come from the fragment arguments in setBackground. The mTarget* colors come
     * from resources, and mBgAnimator blends from the first pair to the second.
     */
    private int mCurStartColor;
    private int mCurStopColor;
    private int mTargetStartColor;
    private int mTargetStopColor;
    private ValueAnimator mBgAnimator;
    /**
     * Starts true, and nothing in this class reassigns it, so the extend path is the one taken
     * unless this is changed.
     */
    private boolean mShouldExtend = true;
    /**
     * Process count from startScan, or 0 from setFinalState. It sets the number of color-blend
     * batches, and each issue adds 60 to 99 seconds to the extension estimate.
     */
    private int mIssuesNum;
    private View mBackHome;
    private int mExtendButtonGap;
    private LinearLayout mResultGuideContainer;
    private Typeface mTypeface;
    private ScanDisplayView mScanView;
    private TextView mChargeMasterEnableBtn;
    private LinearLayout mChargeMasterRoot;
    private RelativeLayout mResultAdContainer;
    private LinearLayout mNomalAdContainer;

    /**
     * Grows mRadarContainer from a radarSize square to the full screen width, and moves its
     * padding from radarLeftMargin to the end values. When needAnim is false it jumps to the end
     * layout and does not call the scan listener.
     */
    private void extend(boolean needAnim) {
        final int screenWidth = DimenUtils.getScreenWidth();
        final int radarLeftMargin = (int) CBMasterApplication.getInstance().getResources().getDimension(R.dimen.radar_margin_left);
        final int extendPadding = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_allmost_distance);
        // The end padding is 2.5 margins on each side and 1.5 margins on top and bottom. For
        // example, a 20 px margin gives 50 px horizontal and 30 px vertical padding.
        final int endPaddingHori = (int) (radarLeftMargin * 2.5);
        final int endPaddingVer = (int) (radarLeftMargin * 1.5);
        final int radarSize = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_size);
        // Makes the inner area square at the end: width minus 2×50 equals height minus 2×30. With
        // a 1080 px screen and the padding above, the height is 1080 − 40 = 1040 and the inner
        // area is 980 × 980.
        final int radarHeight = screenWidth - (endPaddingHori - endPaddingVer) * 2;
        if (needAnim) {
            mExtendAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(RadarView.EXTEND_DURATION);
            mExtendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float fraction = (float) animation.getAnimatedValue();
                    // Linear interpolation from radarLeftMargin. With the example margins at
                    // fraction 0.5, the horizontal padding is 20 + 15 = 35 and the vertical
                    // padding is 20 + 5 = 25.
                    final int curPaddingH = radarLeftMargin + (int) ((endPaddingHori - radarLeftMargin) * fraction);
                    final int curPaddingV = radarLeftMargin + (int) ((endPaddingVer - radarLeftMargin) * fraction);
                    final ViewGroup.LayoutParams layoutParams = mRadarContainer.getLayoutParams();
                    // With radarSize 600 on a 1080 px screen, fraction 0.5 gives a width of 600 +
                    // 240 = 840, so the radar is set to 840 − 70 = 770.
                    layoutParams.width = radarSize + (int) ((screenWidth - radarSize) * fraction);
                    layoutParams.height = radarSize + (int) (fraction * (radarHeight - radarSize));
                    mRadarContainer.setLayoutParams(layoutParams);
                    mRadarContainer.setPadding(curPaddingH, curPaddingV, curPaddingH, curPaddingV);
                    mRadarView.setSize(layoutParams.width - curPaddingH * 2);
                    mRadarView.requestLayout();
                    // STATE_ALLMOST progress fires once, when the width comes within extendPadding of
                    // the screen width. mIsAllMostFirst keeps later frames from repeating it.
                    if (layoutParams.width > screenWidth - extendPadding && !mIsAllMostFirst) {
                        mIsAllMostFirst = true;
                        if (mOnScanListener != null) {
                            mOnScanListener.onScanProgress(RadarView.STATE_ALLMOST, 1);
                        }
                    }
                }
            });
            mExtendAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                }
            });
            mExtendAnimator.start();
        } else {
            final ViewGroup.LayoutParams layoutParams = mRadarContainer.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = radarHeight;
            mRadarContainer.setLayoutParams(layoutParams);
            mRadarContainer.setPadding(endPaddingHori, endPaddingVer, endPaddingHori, endPaddingVer);
            mRadarView.setSize(layoutParams.width - endPaddingHori * 2);
            mRadarView.requestLayout();
        }
    }

    private void initResultAd(final View view) {
    }

    /**
     * Binds the views, wires both back buttons to close the window, installs the scan listener,
     * fills in the remaining battery time, and then chooses between the final state and a delayed
     * scan.
     */
    private void initView(final View view) {

        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getBatteryActivity().getRootView().popWindow(true);
            }
        });
        mBackHome = view.findViewById(R.id.backToHome);
        mBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getBatteryActivity().getRootView().popWindow(true);
            }
        });
        // Minimum vertical gap between the extend-time text and the back-home button, used by the
        // layout check below.
        mExtendButtonGap = getResources().getDimensionPixelOffset(R.dimen.extend_time_and_buton_gap);
        mTargetStartColor = getResources().getColor(R.color.bg_start);
        mTargetStopColor = getResources().getColor(R.color.bg_end);

        // This has to come after the target colors are read above, because setBackground falls
        // back to them when there are no arguments.
        setBackground(view);

        mRadarContainer = (RelativeLayout) view.findViewById(R.id.radarContainer);
        mRadarView = (RadarView) view.findViewById(R.id.radarView);
        mOnScanListener = new RadarView.OnScanListener() {
            private Random random = new Random();

            @Override
            public void onScanFinished() {
                // Kills the scanned processes first, then fades out the scan views over 250 ms.
                BackgroundProcessManager.getInstance().killAll();
                final ValueAnimator fadeAnimator =
                        ValueAnimator.ofFloat(1f, 0f).setDuration(250);
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        // Alpha only fades when issues were found. With zero issues the views keep
                        // full alpha until the end listener hides them after 250 ms.
                        if (mIssuesNum != 0) {
                            final float fraction = (float) animation.getAnimatedValue();
                            mRemaningCon.setAlpha(fraction);
                            mScanView.setAlpha(fraction);
                        }
                    }
                });
                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mRemaningCon.setVisibility(View.GONE);
                        mScanView.setVisibility(View.GONE);
                    }
                });
                fadeAnimator.start();
                // 放大的屏幕大小和缩小
                if (mShouldExtend) {
                    startExtend();
                } else {
                    startShrunk();
                }
            }

            @Override
            public void onScanProgress(final int phase, final int step) {
                // STATE_CLEAR starts the background color blend. STATE_ALLMOST arrives with step 1
                // from the animated extend or shrunk and fills in the result.
                if (phase == RadarView.STATE_CLEAR) {
                    startPowerIssuesAnimation();
                } else if (phase == RadarView.STATE_ALLMOST) {
                    if (mShouldExtend) {
                        mResultCon.setVisibility(View.VISIBLE);
                    } else {
                        mResultCon.setVisibility(View.GONE);
                    }
                    // A step of 2 shows only the "optimized" text and hides every hour and minute
                    // field.
                    if (step == 2) {
                        mShrunkExtendTimeView.setText(R.string.battery_optimized);
                        mExtendTimeView.setText(R.string.battery_optimized);
                        mExtendHour.setVisibility(View.GONE);
                        mExtendH.setVisibility(View.GONE);
                        mExtendMinute.setVisibility(View.GONE);
                        mExtendM.setVisibility(View.GONE);
                    } else {
                        // Fades the result container in over 250 ms while the text is being
                        // filled.
                        final ValueAnimator resultAnimator = ObjectAnimator.ofFloat(mResultCon,
                                "alpha", new float[] {0, 1f}).setDuration(250);
                        resultAnimator.start();
                        mExtendTimeView.setText(R.string.extend_time);
                        // Each issue adds 60 + nextInt(40) seconds, that is 60 to 99, and the
                        // total is rounded up to minutes. Example: three issues drawing 10, 25 and
                        // 39 give 70 + 85 + 99 = 254 s, and ceil(4.23) gives 5 minutes.
                        int seconds = 0;
                        for (int i = 0; i < mIssuesNum; i++) {
                            seconds += (60 + random.nextInt(40));
                        }
                        int minutes = (int) Math.ceil(seconds / 60.0);
                        // Stores the full minute total before it is split into hours and capped,
                        // so the manager can hold more than the 5 hours shown.
                        BackgroundProcessManager.getInstance().setExtendMinute(minutes);
                        if (SharedPreferencesUtils.getInstance().getAutoShowRateUs()) {
                            // Marks the "auto_show_rateus" tag as to-do in the Once library, but
                            // only when the auto rate-us preference is on.
                            Once.toDo(0, "auto_show_rateus");
                        }
                        int hour = 0;
                        // The split happens only above 60, so exactly 60 stays as 60 minutes with
                        // no hour part. Example: 125 gives 02h05m. For 400, the hours cap at 5 but
                        // the remainder is still 40, giving 05h40m.
                        if (minutes > 60) {
                            hour = (minutes / 60);
                            if (hour > 5) {
                                hour = 5;
                            }
                            minutes = (minutes % 60);
                        }
                        String timeString = "";
                        // Each unit is hidden when it is zero, so the text can show only hours,
                        // for example 120 minutes gives "02h", or only minutes.
                        if (hour == 0) {
                            mExtendHour.setVisibility(View.GONE);
                            mExtendH.setVisibility(View.GONE);
                        } else {
                            mExtendHour.setVisibility(View.VISIBLE);
                            mExtendH.setVisibility(View.VISIBLE);
                            mExtendHour.setText(String.format(Locale.ENGLISH, "%02d", hour));
                            timeString += String.format(Locale.ENGLISH, "%02d", hour) + "h";
                        }
                        if (minutes == 0) {
                            mExtendMinute.setVisibility(View.GONE);
                            mExtendM.setVisibility(View.GONE);
                        } else {
                            mExtendMinute.setVisibility(View.VISIBLE);
                            mExtendM.setVisibility(View.VISIBLE);
                            mExtendMinute.setText(String.format(Locale.ENGLISH, "%02d", minutes));
                            timeString += String.format(Locale.ENGLISH, "%02d", minutes) + "m";
                        }
                        // Both units are zero only when mIssuesNum is 0, because each issue adds
                        // at least one minute and a whole-hour total still keeps its hour.
                        if (hour == 0 && minutes == 0) {
                            mExtendTimeView.setText(R.string.battery_optimized);
                            mShrunkExtendTimeView.setText(R.string.battery_optimized);
                        } else {
                            mExtendTimeView.setText(R.string.extend_time);
                            // The shrunk layout shows the time inline after the label, for example
                            // "<extend_time> 02h05m".
                            mShrunkExtendTimeView.setText(CBMasterApplication.getInstance().getResources().getString(R.string.extend_time) + " " + timeString);
                        }
                    }
                }
            }
        };
        mRadarView.setOnScanListener(mOnScanListener);
        mRemaningHour = (TextView) view.findViewById(R.id.remaningHour);
        mRemaningMinute = (TextView) view.findViewById(R.id.remaningMinute);
        mRemaningHour.setTypeface(mTypeface);
        mRemaningMinute.setTypeface(mTypeface);
        // The remaining time in seconds comes from the current battery level and is shown as
        // zero-padded hours plus the leftover minutes.
        final int seconds = BatteryUtil.getBatteryRemainingTime(BatteryInfoManager.getInstance().getLevel());
        mRemaningHour.setText(String.format(Locale.ENGLISH, "%02d", BatteryUtil.seconds2Hours(seconds)));
        mRemaningMinute.setText(String.format(Locale.ENGLISH, "%02d", BatteryUtil.seconds2ExtraMinutes(seconds)));
        mExtendHour = (TextView) view.findViewById(R.id.extendHour);
        mExtendMinute = (TextView) view.findViewById(R.id.extendMinute);
        mExtendHour.setTypeface(mTypeface);
        mExtendMinute.setTypeface(mTypeface);
        mExtendTimeView = (TextView) view.findViewById(R.id.extend_time);
        mShrunkExtendTimeView = (TextView) view.findViewById(R.id.shrunk_extend_time);
        mExtendH = (TextView) view.findViewById(R.id.extendH);
        mExtendM = (TextView) view.findViewById(R.id.extendM);
        mRemaningCon = (ViewGroup) view.findViewById(R.id.remaningCon);
        mResultCon = (ViewGroup) view.findViewById(R.id.resultCon);
        // Kept hidden until STATE_ALLMOST decides whether it is shown.
        mResultCon.setVisibility(View.GONE);
        mScanView = (ScanDisplayView) view.findViewById(R.id.scanView);
        initResultAd(view);
        final List<ProcessBean> processBeans = BackgroundProcessManager.getInstance().getProcesses();
        // If the processes were already cleared or none are listed, it skips the scan and goes
        // straight to the end layout.
        if (BackgroundProcessManager.getInstance().isCleared() || processBeans.size() == 0) {
            setFinalState();
        } else {
            // The scan starts 300 ms after the views are set up.
            mRadarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            }, 300);
            // A one-shot layout check that removes itself first so it runs only once. If the
            // extend-time text reaches into the gap above the back-home button, the button's
            // bottom margin is halved, for example from 80 px to 40 px. It is only registered on
            // the scan path.
            mResultCon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mResultCon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (mExtendTimeView.getBottom() > mBackHome.getTop() - mExtendButtonGap) {
                        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBackHome.getLayoutParams();
                        layoutParams.bottomMargin /= 2;
                        mBackHome.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * Sets the image height to (screen width − 55 dp) × 4 / 7 using integer math. Example: 1080 px
     * at density 3 gives (1080 − 165) × 4 / 7 = 522. The image's layout params must be
     * RelativeLayout params.
     */
    private void setAdBannerSize(final ImageView image) {
        int screenWidth = DimenUtils.getScreenWidth();
        int desiredHeight = (screenWidth - DimenUtils.dp2px(55)) * 4 / 7;

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.height = desiredHeight;
        image.setLayoutParams(layoutParams);
    }

    /**
     * With arguments present, it starts from the passed colors, using 0 for a missing key, which
     * the blend then carries to the targets. Without arguments it draws the target colors directly
     * and leaves the mCur* fields unset.
     */
    private void setBackground(final View view) {
        final Bundle arguments = getArguments();
        mBgDrawable = new AngleGradientDrawable();
        if (arguments != null) {
            mCurStartColor = arguments.getInt("startColor", 0);
            mCurStopColor = arguments.getInt("stopColor", 0);
            mBgDrawable.setColors(new int[] {mCurStartColor, mCurStopColor});
        } else {
            mBgDrawable.setColors(new int[] {mTargetStartColor, mTargetStopColor});
        }
        view.setBackgroundDrawable(mBgDrawable);
    }

    /**
     * The end state with no issues: the radar is started with 0, the scan and remaining-time views
     * are hidden, and the layout jumps to its end position without animation.
     */
    private void setFinalState() {
        mIssuesNum = 0;
        mRadarView.startScan(0);
        mScanView.setVisibility(View.GONE);
        mRemaningCon.setVisibility(View.GONE);
        if (mShouldExtend) {
            extend(false);
        } else {
            shrunk(false);
        }
    }

    private void setupAdView() {

    }

    private void setupAdView(final Object object) {

    }

    /**
     * True only while the charge-master setting is off and the screen is at least 1000 px tall.
     * For example, a screen 960 px tall never shows it.
     */
    private boolean shouldShowChargeMaster() {
        final boolean enabled = SettingPreference.getInstance().getChargeMasterEnabled();
        final boolean isSmallH = (DimenUtils.getScreenHeight() < 1000);
        return !enabled && !isSmallH;
    }

    /**
     * Shrinks the radar from radarSize into a corner square of radar_shrunk_size plus left and top
     * padding. The right and bottom padding drop to zero, and the result guide fades in and moves
     * from the normal ad margin to the new one.
     */
    private void shrunk(boolean needAnim) {
        int adTopMargin = 0;
        int adHeight = 0;
        // When the charge-master guide is not shown, the radar top padding and the shrunk text
        // move down by 20 dp, and the guide moves down by 50 dp. hideChargeMasterGuide later adds
        // the same 50 dp when it hides the guide.
        if (!shouldShowChargeMaster()) {
            adHeight = DimenUtils.dp2px(20);
            adTopMargin = DimenUtils.dp2px(50);
            mShrunkExtendTimeView.setTranslationY(adHeight);
        }
        final int margin = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_margin_left);
        final int paddingLeft = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_shrunk_padding_left);
        final int paddingTop = adHeight + CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_shrunk_padding_top);
        final int radarSize = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_size);
        final int shrunkWidth = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_shrunk_size) + paddingLeft;
        final int shrunkHeight = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.radar_shrunk_size) + paddingTop;
        final int adMarginTopNormal = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.result_ad_margin_top);
        int adMarginTopNew = CBMasterApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.result_ad_margin_top_new);
        adMarginTopNew = adMarginTopNew + adTopMargin;
        final int adMarginTop = adMarginTopNew;
        if (needAnim) {
            mResultGuideContainer.setVisibility(View.VISIBLE);
            mResultGuideContainer.setAlpha(0f);
            mShrunkAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
            mShrunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float fraction = (float) animation.getAnimatedValue();
                    final int curPaddingLeft = margin + (int) ((paddingLeft - margin) * fraction);
                    final int curPaddingTop = margin + (int) ((paddingTop - margin) * fraction);
                    // The right and bottom padding go linearly from the margin to 0, while the
                    // left and top padding move from the margin to their shrunk values.
                    final int curPaddingRight = (int) (margin * (1 - fraction));
                    final ViewGroup.LayoutParams layoutParams = mRadarContainer.getLayoutParams();
                    layoutParams.width = radarSize + (int) ((shrunkWidth - radarSize) * fraction);
                    layoutParams.height = radarSize + (int) ((shrunkHeight - radarSize) * fraction);
                    mRadarContainer.setLayoutParams(layoutParams);
                    mRadarContainer.setPadding(curPaddingLeft, curPaddingTop, curPaddingRight, curPaddingRight);
                    mRadarView.setSize(layoutParams.width - curPaddingLeft - curPaddingRight);
                    mRadarView.requestLayout();
                    // The animation starts at fraction 0, so this fires on the first frame. It
                    // fills the result text, then hides mResultCon, which the listener can have
                    // made visible, and fades in the single-line shrunk text over 800 ms instead.
                    if (fraction < 0.5 && !mIsAllMostFirst) {
                        mIsAllMostFirst = true;
                        if (mOnScanListener != null) {
                            mOnScanListener.onScanProgress(RadarView.STATE_ALLMOST, 1);
                            mResultCon.setVisibility(View.GONE);
                            final ValueAnimator extendTimeAnimator = ObjectAnimator.ofFloat(mShrunkExtendTimeView,
                                    "alpha", new float[] {0, 1f}).setDuration(800);
                            extendTimeAnimator.start();
                        }
                    }
                    mResultGuideContainer.setAlpha(fraction);
                    // Interpolates the translation from adMarginTopNormal at fraction 0 to
                    // adMarginTop at fraction 1.
                    int topMargin = adMarginTopNormal - (int) (fraction * (adMarginTopNormal - adMarginTop));
                    mResultGuideContainer.setTranslationY(topMargin);
                }
            });
            mShrunkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                }
            });
            mShrunkAnimator.start();
        } else {
            // Jumps to the end layout. adMarginTopNew already includes the extra offset, so it
            // matches the last animated frame, and the scan listener is not called here.
            final ViewGroup.LayoutParams layoutParams = mRadarContainer.getLayoutParams();
            layoutParams.width = shrunkWidth;
            layoutParams.height = shrunkHeight;
            mRadarContainer.setLayoutParams(layoutParams);
            mRadarContainer.setPadding(paddingLeft, paddingTop, 0, 0);
            mRadarView.setSize(layoutParams.width - paddingLeft);
            mRadarView.requestLayout();
            mResultCon.setVisibility(View.GONE);
            mShrunkExtendTimeView.setAlpha(1);
            mResultGuideContainer.setVisibility(View.VISIBLE);
            mResultGuideContainer.setTranslationY(adMarginTopNew);
        }
    }

    /**
     * Waits HIDE_DELAY on the radar view's queue before the animated extend.
     */
    private void startExtend() {
        mRadarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                extend(true);
            }
        }, RadarView.HIDE_DELAY);
    }

    /**
     * Works out the blend duration as ceil(issues / 5) batches of 1450 ms plus 1800 ms. Example:
     * 12 issues give 3 × 1450 + 1800 = 6150 ms, and 0 issues give 1800 ms.
     */
    private void startPowerIssuesAnimation() {
        int batches = mIssuesNum / 5;
        final int issuesAnimTime = 1450;
        final int finishInterval = 1000;
        final int finishPause = 800;
        if (mIssuesNum % 5 > 0) {
            batches++;
        }
        final int duration = batches * issuesAnimTime + finishInterval + finishPause;
        mBgAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        mBgAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float fraction = (float) animation.getAnimatedValue();
                        final int curStartColor = (int) mArgbEvaluator.evaluate(
                                fraction, mCurStartColor, mTargetStartColor);
                        final int curStopColor = (int) mArgbEvaluator.evaluate(
                                fraction, mCurStopColor, mTargetStopColor);
                        mBgDrawable.setColors(new int[] {curStartColor, curStopColor});
                        mBgDrawable.invalidateSelf();
                    }
                });
        mBgAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mBgDrawable.setColors(new int[] {mTargetStartColor, mTargetStopColor});
                        mBgDrawable.invalidateSelf();
                    }
                });
        mBgAnimator.start();
    }

    /**
     * Reads the process list again when the scan starts. Its size becomes mIssuesNum, which the
     * listener uses later for the color blend and the time estimate.
     */
    private void startScan() {
        final List<ProcessBean> processes = BackgroundProcessManager.getInstance().getProcesses();
        mIssuesNum = processes.size();
        mRadarView.startScan(mIssuesNum);
        mScanView.setVisibility(View.VISIBLE);
        mScanView.setProcesses(processes);
    }

    /**
     * Waits HIDE_DELAY on the radar view's queue before the animated shrunk.
     */
    private void startShrunk() {
        mRadarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shrunk(true);
            }
        }, RadarView.HIDE_DELAY);
    }

    @Nullable
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflates without attaching to the container and binds everything in initView before
        // returning.
        final View result = inflater.inflate(R.layout.fragment_optimize, container, false);
        initView(result);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // end() jumps each animator that was started to its final value and runs its end listener.
        // The radar is then cancelled.
        if (mBgAnimator != null) {
            mBgAnimator.end();
        }
        if (mExtendAnimator != null) {
            mExtendAnimator.end();
        }
        if (mShrunkAnimator != null) {
            mShrunkAnimator.end();
        }
        mRadarView.cancel();
    }

    /**
     * Called by ChargeMasterClickListener after the setting is turned on. It hides the guide and
     * moves the result guide down by 50 dp to match the offset shrunk adds when the guide is not
     * shown.
     */
    final void hideChargeMasterGuide() {
        mChargeMasterRoot.setVisibility(View.GONE);
        float curY = mResultGuideContainer.getTranslationY() + DimenUtils.dp2px(50);
        mResultGuideContainer.setTranslationY(curY);
    }
}
