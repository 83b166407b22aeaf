/*
 * Shows a short-lived screen, opened from a home-screen shortcut, that plays a radar scan, counts
 * a percentage up, and then reports on background processes. Steps run in a chain: setupViews
 * starts the radar and a scale-in; the end of the scale-in starts the percent count; reaching 100
 * calls showCleanResult. showCleanResult reads the BackgroundProcessManager singleton and shows
 * either a plain optimize message or an extended-time estimate, and in the second case kills the
 * processes on a worker thread. onCreate checks the same singleton and finishes the screen after a
 * fixed delay whatever stage the animation is at. The static createShortcut asks the launcher to
 * install the icon that opens this screen.
 */
package com.zenlanor.batterymaster.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.utils.PhoneModelUtil;
import com.zenlanor.batterymaster.utils.Tracker;
import com.zenlanor.batterymaster.views.RadarView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class OneKeySavePowerActivity extends BaseActivity {
    private static final String TAG = OneKeySavePowerActivity.class.getSimpleName();

    /**
     * Milliseconds from onCreate until finish. The animation chain takes about 0.5 + 3.4 + 0.4
     * seconds, so it completes before this delay runs out.
     */
    private final int HOLD_TIME = 7000;
    /**
     * These three go to RadarView.startScan in the order issues, duration, times.
     */
    private final int SCAN_ISSUES = 5;
    private final int SCAN_TIMES = 2;
    private final int SCAN_DURATION = 4000;
    //清理动画部分
    private RelativeLayout mCleanResultContainer;
    private LinearLayout mPercentContainer;
    private TextView mPercentTv;
    /**
     * Goes up by 3 every 100 ms until it reaches at least 100.
     */
    private int mPercent = 0;
    private LinearLayout mBack;
    private TextView mTotalCleanedResult;
    private LinearLayout mCleanResultInfoContainer;
    private RadarView mRadarView;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void finish() {
        super.finish();
        // Closes without a transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the launcher's install-shortcut broadcast. A null context makes this a no-op.
     */
    public static void createShortcut(Context context) {
        if (context != null) {
            //创建点击桌面图标快捷方式Intent
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // On MIUI the shortcut intent also gets the launcher category.
            if (PhoneModelUtil.isMiui()) {
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            // The explicit class name makes the shortcut open this activity.
            shortcutIntent.setClassName(context.getPackageName(), OneKeySavePowerActivity.class.getName());
            //创建Intent，这里面的内容会发送广播给系统桌面匹配，然后创建快捷图标
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            //快捷方式名称
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.save_power_widget_name));
            //快捷方式图标
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.one_key_save_power));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            //不允许重复创建
            intent.putExtra("duplicate", false);
            //发送广播
            context.sendBroadcast(intent);
        }
    }

    /**
     * Draws num random values in 60..99 seconds, sums them, and rounds up to whole minutes.
     * Example: num 3 with draws 70, 80 and 90 gives 240, so 4.0 and 4 minutes, and the text " 04"
     * plus the minute string. The manager receives the full minute total before the hour split
     * below.
     */
    private String getExtendedTime(int num) {
        Random random = new Random();
        int sum = 0;
        for (int i = 0; i < num; i++) {
            int number = random.nextInt(40) + 60;
            sum = sum + number;//1-2分钟
        }
        double result = (double) sum / 60;
        result = Math.ceil(result);
        int minute = (int) result;
        BackgroundProcessManager.getInstance().setExtendMinute(minute);
        int hour = 0;
        // Only totals above 60 are split, so exactly 60 stays as "60" minutes. For example, 82
        // becomes 1 hour and 22 minutes. Hours are capped at 5 while the remainder is kept, so 400
        // minutes shows as 05 hours 40 minutes.
        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
            if (hour > 5) {
                hour = 5;
            }
        }
        // The leading space separates this text from the extend_time string it is appended to.
        // With num at least 1 the sum is at least 60, so minute is at least 1 and some part is
        // always added.
        String extendedTime = " ";
        if (hour > 0) {
            extendedTime = extendedTime + String.format(Locale.ENGLISH, "%02d", hour);
            extendedTime = extendedTime + getResources().getString(R.string.hour);
        }

        if (minute > 0) {
            extendedTime = extendedTime + String.format(Locale.ENGLISH, "%02d", minute);
            extendedTime = extendedTime + getResources().getString(R.string.minute);
        }
        return extendedTime;
    }

    /**
     * Scales from zero to full size around the centre over 400 ms. Fill-after keeps the result at
     * full size once the animation ends.
     */
    private AnimationSet getResultAppearAnim() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        sa.setDuration(400);
        as.addAnimation(sa);
        as.setInterpolator(new AccelerateInterpolator());
        as.setFillEnabled(true);
        as.setFillAfter(true);
        return as;
    }

    /**
     * Reads the status bar height resource id from the platform's internal R class by reflection.
     * Any failure leaves the id at 0, which yields a height of 0.
     */
    private int getStatusBarHeight() {
        int resourceId = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId == 0 ? 0 : getResources().getDimensionPixelSize(resourceId);
    }

    private void setupViews() {
        mCleanResultContainer = (RelativeLayout) findViewById(R.id.clean_result_container);
        mPercentContainer = (LinearLayout) findViewById(R.id.percent_container);
        mPercentTv = (TextView) findViewById(R.id.clean_result_percent);
        // Tapping the top area opens the main screen in a new task, closes this one, and records a
        // click event.
        findViewById(R.id.rl_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneKeySavePowerActivity.this, BatteryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("to_homepage", true);
                startActivity(intent);
                finish();
                Tracker.DefaultTracker.trackEvent("save_power_shortcut",
                        "shortcut_dialog_click", "");

            }
        });
        mBack = (LinearLayout) findViewById(R.id.iv_back);
        mTotalCleanedResult = (TextView) findViewById(R.id.total_clean_result);
        mCleanResultInfoContainer = (LinearLayout) findViewById(R.id.clean_result_info_container);

        View close = findViewById(R.id.clean_widget_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRadarView = (RadarView) findViewById(R.id.radarView);
        mRadarView.setSize(DimenUtils.dp2px(70f));
        mRadarView.setUseWhiteBorder(true);
        // The radar runs by itself, apart from the percent count.
        mRadarView.startScan(SCAN_ISSUES, SCAN_DURATION, SCAN_TIMES);
        // The end of this scale-in is what starts the percent count.
        showResultContainerAppearAnimation();
    }

    private void showCleanPercentAnimation() {
        // Each step reposts itself on the TextView's queue, so it runs on the UI thread. From 0,
        // 34 steps of 3 take about 3.4 seconds and end at 102, which triggers the result.
        if (mPercent >= 100) {
            showCleanResult();
        } else {
            mPercentTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPercent = mPercent + 3;
                    mPercentTv.setText(String.valueOf(mPercent));
                    showCleanPercentAnimation();
                }
            }, 100);
        }
    }

    private void showCleanResult() {
        mPercentContainer.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        mCleanResultInfoContainer.setVisibility(View.VISIBLE);
        final List<ProcessBean> originalBgProcesses = BackgroundProcessManager.getInstance().getProcesses();
        // If nothing can be killed (the list was already cleared or is empty), the screen shows
        // the optimize text. Otherwise the estimate is based on how many processes are listed.
        if (BackgroundProcessManager.getInstance().isCleared() || originalBgProcesses.size() == 0) {
            mTotalCleanedResult.setText(getResources().getString(R.string.optimize));
        } else {
            mTotalCleanedResult.setText(getResources().getString(R.string.extend_time) + getExtendedTime(originalBgProcesses.size()));

            // killAll runs on a plain background thread so the UI is not blocked. The result text
            // is set before the killing finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BackgroundProcessManager.getInstance().killAll();
                }
            }).start();

        }

        mCleanResultInfoContainer.startAnimation(getResultAppearAnim());
    }

    private void showResultContainerAppearAnimation() {
        mCleanResultContainer.setVisibility(View.VISIBLE);
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        sa.setDuration(500);
        sa.setInterpolator(new AccelerateInterpolator());
        mCleanResultContainer.startAnimation(sa);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCleanPercentAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing the title has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_one_key_save_power);
        // The source bounds are the launcher's rectangle for the tapped icon and may be null. When
        // present, they are shifted up by the status bar height.
        Rect r = intent.getSourceBounds();
        int statusBarHeight = getStatusBarHeight();
        if (r != null) {
            r.top = r.top - statusBarHeight;
            r.bottom = r.bottom - statusBarHeight;
        }
        setupViews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, HOLD_TIME);

        List<ProcessBean> originalBgProcesses = BackgroundProcessManager.getInstance().getProcesses();
        // This is the same condition showCleanResult checks when the count ends. When it holds,
        // detect(true) is called on the manager.
        if (BackgroundProcessManager.getInstance().isCleared() || originalBgProcesses.size() == 0) {
            BackgroundProcessManager.getInstance().detect(true);
        }
        // Each opening records two events, one for the shortcut click and one for the dialog
        // shown.
        Tracker.DefaultTracker.trackEvent("save_power_shortcut",
                "click", "click_shortcut");
        Tracker.DefaultTracker.trackEvent("save_power_shortcut",
                "shortcut_dialog_show", "");
    }
}
