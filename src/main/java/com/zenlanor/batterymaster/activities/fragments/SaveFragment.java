/*
 * Shows the home screen: a collapsible header holding a battery gauge, temperature, remaining time
 * and a count of power issues, plus a tab bar, a menu and a button that opens the optimize screen.
 * initView builds and wires the views once per inflated layout. Scrolling the card list shrinks
 * the header, and layoutHeader moves its parts between the expanded and collapsed positions.
 * Between onStart and onStop the fragment is registered for battery level changes, process counts
 * and event bus messages, and the isStop flag keeps animator callbacks from touching the views
 * after stop. Process counts drive an animated issue count and a gradient colour pair, which is
 * handed to the optimize screen.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.dialog.ChargeMasterGuideDialog;
import com.zenlanor.batterymaster.eventbus.AutoOptmizeEvent;
import com.zenlanor.batterymaster.eventbus.StartCoolingEvent;
import com.zenlanor.batterymaster.eventbus.StartRemainingTimeEvent;
import com.zenlanor.batterymaster.eventbus.TemperatureFormatChangedEvent;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.utils.FeedbackUtil;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;
import com.zenlanor.batterymaster.utils.Tracker;
import com.zenlanor.batterymaster.views.BatteryInfoView;
import com.zenlanor.batterymaster.views.HomeScrollView;
import com.zenlanor.batterymaster.views.TabLayout;
import com.zenlanor.batterymaster.views.popup.UIMenuPopup;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets battery level callbacks through onLevelChanged and process counts through onProcessChanged,
 * but only while registered in onStart; onStop unregisters both.
 */
public class SaveFragment extends NavigationBaseFragment implements BackgroundProcessManager.OnProcessChangedListener, BatteryInfoManager.OnBatteryListener {
    private BatteryInfoView mBatteryInfoView;
    private Typeface mTypeface;
    private ImageButton mMenu;
    private TextView mRemainingTime;
    private Button mOptButton;
    private TextView mIssues;
    private String mIssuesString;
    private String mNoIssuesString;
    private RelativeLayout mHeader;
    private LinearLayout mOptContainer;
    private TabLayout mTabLayout;
    /**
     * Collapsed header height in pixels. The header shrinks from mHeaderMaxHeight down to this
     * value, and the difference between the two is mMaxScrollDistance.
     */
    private int mHeaderMinHeight = DimenUtils.dp2px(208);
    /**
     * Starts as 334dp in initView and is replaced by the header's measured height after the first
     * layout pass.
     */
    private int mHeaderMaxHeight;
    private int mMaxScrollDistance;
    /**
     * Three gradient pairs (idle, normal, danger), loaded from colour resources. onProcessChanged
     * picks one pair by process count.
     */
    private int mBgStart, mBgStop, mNormalStart, mNormalStop, mDangerStart, mDangerStop;
    private LinearLayout mCardList;
    private HomeScrollView mScrollView;
    /**
     * -1 means no press position is recorded. It is reset on finger lift so that each gesture
     * measures from its own starting point.
     */
    private int mTouchDownY = -1;
    private ImageView mAppWall;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator mIssuesAnimator;
    /**
     * Current gradient pair. It is sent to OptimizeFragment under "startColor" and "stopColor" so
     * that screen opens in the same colours.
     */
    private int mTargetStartColor;
    private int mTargetStopColor;
    /**
     * Issue count the label last settled on. It is the base of the next count-up and is written
     * from the animator's cancel and end callbacks.
     */
    private volatile int mLastNum;

    private static final String TAG = "SaveFragment";
    private ImageView mChargeMaster;
    /**
     * Set by AutoOptmizeEvent and read when the gauge animation ends, so the optimize screen opens
     * once after the sweep. onHide clears it.
     */
    private boolean mForceOptimizeAfterAnimation;

    /**
     * Only records the gesture direction and snaps the scroll on lift. It returns false so the
     * scroll view still does its own scrolling.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private boolean mIsScrollUp;


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDownY = (int) event.getRawY();
                    mIsScrollUp = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If a move arrives with no recorded press, its own position becomes the
                    // origin, so that first move counts as zero distance, which is not upward.
                    if (mTouchDownY == -1) {
                        mTouchDownY = (int) event.getRawY();
                    }
                    int moveY = (int) event.getRawY();
                    int diffY = moveY - mTouchDownY;
                    // Direction is measured from the press point, not from the previous move. A
                    // negative difference means the finger went up, which collapses the header.
                    if (diffY < 0) {
                        mIsScrollUp = true;

                    } else {
                        mIsScrollUp = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchDownY = -1;

                    // The offset is read at lift time and captured for the posted runnable. The
                    // runnable therefore works from that value even if a fling moves the view
                    // before it runs.
                    final int scrollY = mScrollView.getScrollY();
                    // Snap the header fully open or fully collapsed once the finger is lifted
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Offsets of 20px or less, and offsets at or past full collapse, are
                            // left alone. For example, with mMaxScrollDistance 250 and scrollY
                            // 100, an upward gesture scrolls by 150 to reach 250 and a downward
                            // one scrolls by -100 to reach 0.
                            if (Math.abs(scrollY) > 20 && Math.abs(scrollY) < mMaxScrollDistance) {
                                if (mIsScrollUp) {
                                    mScrollView.smoothScrollBy(0, mMaxScrollDistance - scrollY);

                                } else {
                                    mScrollView.smoothScrollBy(0, -scrollY);
                                }
                            }
                        }
                    });

                    break;
            }
            return false;
        }
    };

    /**
     * Called once from onCreateView with the inflated root. It loads the font and colours, wires
     * the tabs, buttons and menu, and sets a provisional header height that the layout listener
     * corrects later.
     */
    private void initView(final View rootView) {
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        mBgStart = getResources().getColor(R.color.bg_start);
        mBgStop = getResources().getColor(R.color.bg_end);
        mNormalStart = getResources().getColor(R.color.normal_start);
        mNormalStop = getResources().getColor(R.color.normal_end);
        mDangerStart = getResources().getColor(R.color.danger_start);
        mDangerStop = getResources().getColor(R.color.danger_end);
        // Shows the idle gradient until the first process count arrives.
        mTargetStartColor = mBgStart;
        mTargetStopColor = mBgStop;

        mTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        mTabLayout.addTab(R.drawable.saver_mode, TAB_SAVE);
        mTabLayout.addTab(R.drawable.socket, TAB_CHARGE);
        mTabLayout.addTab(R.drawable.rank, TAB_RANK);
        mTabLayout.setTabColor(R.color.tab_color);
        // Tab indices follow the addTab order above: 0 is saver mode, 1 is charge and 2 is rank.
        // Each tab pushes its own window.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onSelect(int index, TabLayout.TabInfo info) {
                if (index == 1) {
                    Tracker.DefaultTracker.trackEvent("homepage", "click", "click_charge_btn");
                    getBatteryActivity().getRootView().pushWindow(ChargeFragment.class, true);
                } else if (index == 2) {
                    Tracker.DefaultTracker.trackEvent("homepage", "click", "click_rank_btn");
                    getBatteryActivity().getRootView().pushWindow(RankFragment.class, true);
                } else if (index == 0) {
                    Tracker.DefaultTracker.trackEvent("homepage", "click", "click_saver_mode_btn");
                    getBatteryActivity().getRootView().pushWindow(SaverModeFragment.class, true);
                }
            }
        });

        mHeader = (RelativeLayout) rootView.findViewById(R.id.home_header);
        mBatteryInfoView = (BatteryInfoView) rootView.findViewById(R.id.circle);
        mBatteryInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.DefaultTracker.trackEvent("homepage", "click", "click_status_img");
            }
        });

        // Placeholder values. onStart, onLevelChanged and the temperature event replace them once
        // battery data is ready.
        mBatteryInfoView.setTemperature("0.0");

        mOptContainer = (LinearLayout) rootView.findViewById(R.id.optimize_container);
        mOptButton = (Button) rootView.findViewById(R.id.optButton);
        mOptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optimize screen gets the gradient the header is showing now, as last chosen
                // by onProcessChanged.
                Bundle bundle = new Bundle();
                bundle.putInt("startColor", mTargetStartColor);
                bundle.putInt("stopColor", mTargetStopColor);

                getBatteryActivity().getRootView().pushWindow(OptimizeFragment.class, true, bundle);
                Tracker.DefaultTracker.trackEvent("homepage", "click", "click_optimize_btn");

            }
        });

        mMenu = (ImageButton) rootView.findViewById(R.id.menu);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.DefaultTracker.trackEvent("homepage", "click", "click_menu_btn");
                // The icon and label arrays are parallel, and the popup reports the position of
                // the chosen item as the index handled below.
                getBatteryActivity().getRootView().showMenu(new UIMenuPopup(getContext(), new int[]{R.drawable.settings, R.drawable.feedback, R.drawable.about}, new String[]{getResources().getString(R.string.settings), getResources().getString(R.string.feedback), getResources().getString(R.string.about)}, new UIMenuPopup.OnMenuListener() {
                    @Override
                    public void onMenu(int index) {
                        // Indices 0, 1 and 2 match the order of the icon and label arrays:
                        // settings, feedback, about.
                        if (index == 0) {
                            Tracker.DefaultTracker.trackEvent("menu", "click", "click_settings_btn");
                            getBatteryActivity().getRootView().pushWindow(SettingsFragment.class,true);
                        }
                        if (index == 1) {
                            Tracker.DefaultTracker.trackEvent("menu", "click", "click_feedback_btn");
                            FeedbackUtil.sendFeedback(getContext());
                        }
                        if (index == 2) {
                            Tracker.DefaultTracker.trackEvent("menu", "click", "click_about_btn");
                            getBatteryActivity().getRootView().pushWindow(AboutFragment.class, true);
                        }
                        if (index == 3) {
                            Tracker.DefaultTracker.trackEvent("menu", "click", "click_about_btn");
                            getBatteryActivity().getRootView().pushWindow(AboutFragment.class, true);
                        }
                    }
                }), mMenu, getResources().getDimensionPixelOffset(R.dimen.menu_offset_x), getResources().getDimensionPixelOffset(R.dimen.menu_offset_y));

            }
        });
        mRemainingTime = (TextView) rootView.findViewById(R.id.remaining_time);
        mRemainingTime.setTypeface(mTypeface);
        mRemainingTime.setText(BatteryUtil.seconds2HourMinute(0));

        mIssues = (TextView) rootView.findViewById(R.id.power_issues);
        mChargeMaster = (ImageView) rootView.findViewById(R.id.charge_master_guide);
        mChargeMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    ChargeMasterGuideDialog dialog = new ChargeMasterGuideDialog(getContext());
                    dialog.setEnableCallBack(new ChargeMasterGuideDialog.EnableCallBack() {
                        @Override
                        public boolean enable() {
                            SettingPreference.getInstance().setChargeMasterEnabled(true);
                            mChargeMaster.setVisibility(View.GONE);
                            Tracker.DefaultTracker.trackEvent("charge_master", "click", "enable_homepage_guide");
                            return false;
                        }
                    });
                    // If the dialog fails to show, the exception is printed instead of escaping
                    // the click handler.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Tracker.DefaultTracker.trackEvent("charge_master", "show", "homepage_guide");
                }
            }
        });

        mIssuesString = getResources().getString(R.string.power_issue);
        mNoIssuesString = getResources().getString(R.string.no_power_issue);
        Tracker.DefaultTracker.trackEvent("app_market", "show", "homepage");
        mAppWall = (ImageView) rootView.findViewById(R.id.app_wall);
        mAppWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Tracker.DefaultTracker.trackEvent("app_market", "click", "homepage");
                }
            }
        });
        mAppWall.setBackgroundResource(R.drawable.char_icon_animlist);
        if (mAppWall.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mAppWall.getBackground()).start();
        }

        mAppWall.setVisibility(View.GONE);
        mScrollView = (HomeScrollView) rootView.findViewById(R.id.home_scrollview);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScrollView.setOnScrollListener(mScrollListener);

        mScrollView.setOnTouchListener(mTouchListener);


        mCardList = (LinearLayout) rootView.findViewById(R.id.home_cardlist);
        // A provisional maximum so the card padding and scroll distance have values before the
        // header is measured.
        mHeaderMaxHeight = DimenUtils.dp2px(334);
        mMaxScrollDistance = mHeaderMaxHeight - mHeaderMinHeight;
        // Top padding equal to the expanded header height makes the first card start below the
        // full header.
        mCardList.setPadding(0, mHeaderMaxHeight, 0, 0);

        // After the first layout, the header's real measured height replaces the 334dp guess. The
        // listener removes itself first, so this runs only once, and later header shrinking can
        // never feed back into the maximum.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mHeaderMaxHeight = mHeader.getMeasuredHeight();
                mMaxScrollDistance = mHeaderMaxHeight - mHeaderMinHeight;
                mCardList.setPadding(0, mHeaderMaxHeight, 0, 0);

            }
        });


    }

    /**
     * percent is the collapse fraction: 0 when height equals mHeaderMaxHeight and 1 when it equals
     * mHeaderMinHeight. For example, max 500, min 300 and height 400 give 100 / 200 = 0.5. Every
     * position and size below is a straight-line blend by this fraction.
     */
    private void layoutHeader(int height) {
        // =====================Layout优化按钮=====================
        float percent = (float) (mHeaderMaxHeight - height) / mMaxScrollDistance;
        float optMarginTop = CBMasterApplication.getInstance().getResources().getDimension(R.dimen.optimize_container_margin_top);
        // With a 200px resource margin and 73dp equal to 146px, half collapse gives 200 - 54 * 0.5
        // = 173px.
        float curOptMarginTop = optMarginTop - (optMarginTop - DimenUtils.dp2px(73)) * percent;
        RelativeLayout.LayoutParams optParams = (RelativeLayout.LayoutParams) mOptContainer.getLayoutParams();
        optParams.setMargins(0, (int) curOptMarginTop, 0, optParams.bottomMargin);
        mOptContainer.setLayoutParams(optParams);
        // =====================translationX优化按钮=====================
        int screenWidth = DimenUtils.getScreenWidth();
        // Moves the container right by up to half the free horizontal width minus 15dp. The
        // halving is integer division before the multiply. The width is the one measured in the
        // previous layout pass.
        float optTranslationX = ((screenWidth - mOptContainer.getMeasuredWidth()) / 2 - DimenUtils.dp2px(15)) * percent;
        mOptContainer.setTranslationX(optTranslationX);
        // =====================Layout进度条=====================
        float maxCircleSize = CBMasterApplication.getInstance().getResources().getDimension(R.dimen.circle_progress_size);
        // The gauge width shrinks linearly from circle_progress_size to circle_progress_size_min
        // as percent goes from 0 to 1.
        float circleProgressSize = maxCircleSize - (maxCircleSize - CBMasterApplication.getInstance().getResources().getDimension(R.dimen.circle_progress_size_min)) * percent;
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) mBatteryInfoView.getLayoutParams();
        infoParams.width = (int) circleProgressSize;
        mBatteryInfoView.setLayoutParams(infoParams);
        // =====================translationX进度条=====================
        float batteryLeftMargin = ((screenWidth - mBatteryInfoView.getMeasuredWidth()) / 2 - DimenUtils.dp2px(20)) * percent;
        mBatteryInfoView.setTranslationX(-batteryLeftMargin);
        mBatteryInfoView.setPercent(percent);
    }

    /**
     * t is the vertical scroll offset. Clamping at mMaxScrollDistance stops the header at its
     * minimum: max 500, distance 200 and t 350 give 300. The layout params are changed in place
     * and set back to request a new layout.
     */
    private HomeScrollView.OnScrollListener mScrollListener = new HomeScrollView.OnScrollListener() {
        @Override
        public void onScroll(int l, int t, int oldl, int oldt) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
            int height = params.height = mHeaderMaxHeight - Math.min(t, mMaxScrollDistance);
            mHeader.setLayoutParams(params);
            layoutHeader(height);
        }
    };


    @Override
    protected void onShow() {
        super.onShow();
        if (BackgroundProcessManager.getInstance().isCleared()) {
            mTargetStartColor = mBgStart;
            mTargetStopColor = mBgStop;
            mLastNum = 0;
            mDesireNum = 0;
            setPowerIssues(0);
            setRemainingTime();
        } else {
            BackgroundProcessManager.getInstance().detect(false);
        }
        if (Once.needToDo("auto_show_rateus")) {
            Once.markDone("auto_show_rateus");
            // new Handler() is bound to the looper of the thread that calls onShow.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesUtils.getInstance().setAutoShowRateUs(false);
                }
            }, 1000);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Drops a pending auto-optimize so that a gauge animation ending after the hide does not
        // open the optimize screen.
        mForceOptimizeAfterAnimation = false;
    }


    public static SaveFragment newInstance() {
        return new SaveFragment();
    }

    /**
     * A positive count is formatted into the issue string and rendered as HTML. Zero or a negative
     * count shows the plain no-issue text.
     */
    private void setPowerIssues(int num) {
        if (num > 0) {
            String issuesString = String.format(mIssuesString, num);
            mIssues.setText(Html.fromHtml(issuesString));
        } else {
            mIssues.setText(mNoIssuesString);
        }
    }

    /**
     * Adds the estimated seconds for the current level to the extension minutes converted to
     * seconds. For example, 3600 plus 15 * 60 gives 4500 seconds, which is then shown as hours and
     * minutes.
     */
    private void setRemainingTime() {
        int remainingTime = BatteryUtil.getBatteryRemainingTime(BatteryInfoManager.getInstance().getLevel());
        int extendSeconds = BackgroundProcessManager.getInstance().getExtendMinute() * 60;

        mRemainingTime.setText(BatteryUtil.seconds2HourMinute(remainingTime + extendSeconds));
    }

    /**
     * True while a gauge animation runs. Requests made during that time are dropped, not queued,
     * so the running animator keeps its original target.
     */
    private boolean isAnimation;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);
        initView(view);
        return view;
    }

    /**
     * Runs after 300ms and only when the fragment is started and no gauge animation is running.
     * The duration grows with distance: a full sweep from 0 to 1 takes 2000ms, 0.2 to 0.75 takes
     * 1100ms, and an unchanged level takes 0ms.
     */
    private void startLevelChangedAnimation() {
        mBatteryInfoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStop && !isAnimation) {
                    isAnimation = true;
                    float from = mBatteryInfoView.getProgress();
                    float to = BatteryInfoManager.getInstance().getLevel() / 100f;
                    ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration((long) (Math.abs(from - to) * 2000));
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // After onStop the animator keeps running but stops drawing. Its end
                            // listener still clears isAnimation.
                            if (!isStop) {
                                float progress = (float) animation.getAnimatedValue();
                                mBatteryInfoView.setProgress(progress);
                            }
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimation = false;
                            // The flag is cleared before pushing so that only one optimize screen
                            // opens per request. The activity check covers a fragment that is no
                            // longer attached.
                            if (mForceOptimizeAfterAnimation) {
                                mForceOptimizeAfterAnimation = false;
                                Bundle bundle = new Bundle();
                                bundle.putInt("startColor", mTargetStartColor);
                                bundle.putInt("stopColor", mTargetStopColor);
                                if (getBatteryActivity() != null) {
                                    getBatteryActivity().getRootView().pushWindow(OptimizeFragment.class, true, bundle);
                                }
                            }

                        }
                    });
                    animator.start();
                }
            }
        }, 300);
    }

    /**
     * False from onStart until onStop. The posted runnable and the animator callbacks read it.
     */
    private boolean isStop;

    /**
     * The event bus delivers these on the main thread, and only between register in onStart and
     * unregister in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartCoolingEvent event) {
        getBatteryActivity().getRootView().pushWindow(RapidCoolFragment.class, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoOptmizeEvent event) {
        // Resetting the gauge to 0 makes the animation sweep up to the current level, and the flag
        // opens the optimize screen when that sweep ends. If a sweep is already running, no new
        // one starts, but the running one's end listener still sees the flag.
        mBatteryInfoView.setProgress(0);
        mForceOptimizeAfterAnimation = true;
        startLevelChangedAnimation();
        BackgroundProcessManager.getInstance().detect(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartRemainingTimeEvent event) {
        getBatteryActivity().getRootView().pushWindow(RemainingTimeFragment.class, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TemperatureFormatChangedEvent event) {
        mBatteryInfoView.setTemperature(BatteryInfoManager.getInstance().getTemperatureString());
    }

    /**
     * Hides the guide when the feature is enabled. It shows the guide only if the history tag was
     * never marked for this install; otherwise the visibility is left as it was.
     */
    private void updateChargeMaster() {
        if (SettingPreference.getInstance().getChargeMasterEnabled()) {
            mChargeMaster.setVisibility(View.GONE);
        } else if (!Once.beenDone(Once.THIS_APP_INSTALL, "charge_master_enabled_in_history")) {
            mChargeMaster.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a preference changed on another screen shows up when returning
        // here.
        updateChargeMaster();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be cleared before startLevelChangedAnimation, or the posted runnable would skip the
        // sweep.
        isStop = false;
        if (BatteryInfoManager.getInstance().isPrepared()) {
            LogUtil.e(TAG, "prepared");
            mBatteryInfoView.setTemperature(BatteryInfoManager.getInstance().getTemperatureString());
            setRemainingTime();
            // Starting from 0 makes each start animate the gauge from empty up to the level.
            mBatteryInfoView.setProgress(0);
            startLevelChangedAnimation();
        } else {
            LogUtil.e(TAG, "not prepared");
        }
        // A cleared state restarts the issue count-up from zero.
        if (BackgroundProcessManager.getInstance().isCleared()) {
            mLastNum = 0;
        }

        // Listeners are registered before detect(false), so a result that detection reports to
        // listeners reaches this fragment.
        EventBus.getDefault().register(this);
        BatteryInfoManager.getInstance().registerListener(this);
        BackgroundProcessManager.getInstance().registerListener(this);
        BackgroundProcessManager.getInstance().detect(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart. Ending the issue animator jumps it to its final value, and its end
        // listener then sets mLastNum to mDesireNum.
        isStop = true;
        EventBus.getDefault().unregister(this);
        BatteryInfoManager.getInstance().unRegisterListener(this);
        BackgroundProcessManager.getInstance().unRegisterListener(this);
        if (mIssuesAnimator != null) {
            mIssuesAnimator.end();
        }
    }

    @Override
    public void onLevelChanged(int level) {
        LogUtil.e(TAG, "onLevelChanged");
        mBatteryInfoView.setTemperature(BatteryInfoManager.getInstance().getTemperatureString());
        setRemainingTime();
        startLevelChangedAnimation();
    }

    private int mDesireNum;
    /**
     * Tab labels are read from the application's resources when the class initializes, so the
     * application instance must already exist at that point.
     */
    private static final String TAB_SAVE = CBMasterApplication.getInstance().getResources().getString(R.string.save_tab);
    private static final String TAB_CHARGE = CBMasterApplication.getInstance().getResources().getString(R.string.charge_tab);
    private static final String TAB_RANK = CBMasterApplication.getInstance().getResources().getString(R.string.rank_tab);

    @Override
    public void onProcessChanged(final int num) {
        LogUtil.e(TAG, "onProcessChanged: num: " + num);
        // The running animator is cancelled before a new one is created. mDesireNum still holds
        // the old target at this point, so the cancel callback stores the count shown in mLastNum.
        if (mIssuesAnimator != null) {
            mIssuesAnimator.cancel();
        }
        mDesireNum = num;
        // Each new count restarts the two-second count-up from the count last shown. If mLastNum
        // is 3, mDesireNum is 12 and progress is 0.5, the label shows (int)(0.5 * 9 + 3) = 7.
        mIssuesAnimator = ValueAnimator.ofFloat(0, 1).setDuration(2000);
        // Colour bands: 0 to 5 processes keep the idle gradient, 6 to 10 use the normal one, and
        // more than 10 use the danger one. For example, 8 gives the normal pair.
        if (num == 0) {
            mTargetStartColor = mBgStart;
            mTargetStopColor = mBgStop;
        } else if (num <= 5) {
            mTargetStartColor = mBgStart;
            mTargetStopColor = mBgStop;
        } else if (num <= 10) {
            mTargetStartColor = mNormalStart;
            mTargetStopColor = mNormalStop;
        } else {
            mTargetStartColor = mDangerStart;
            mTargetStopColor = mDangerStop;
        }
        mIssuesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setPowerIssues((int) (progress * (mDesireNum - mLastNum) + mLastNum));

            }
        });
        mIssuesAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mLastNum = (int) ((float) ((ValueAnimator) animation).getAnimatedValue() * (mDesireNum - mLastNum) + mLastNum);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A completed count-up makes the target the new baseline, so the next count starts
                // from the number on screen.
                mLastNum = mDesireNum;
            }
        });
        mIssuesAnimator.start();
    }


    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        LogUtil.e(TAG, "onConnected " + isConnected + "; fake: " + dispatchAllConnected);
    }
}
