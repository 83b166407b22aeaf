/*
 * Posts a low-battery notification when the battery level from BatteryInfoManager equals the
 * percent stored in SettingPreference. It cancels that notification when the level rises above the
 * percent or the reminder is turned off. A single lazily created instance registers as a battery
 * listener in init, so level and connection changes all run through updateNotification. Once
 * timestamps allow at most one showing per hour, and each showing also stamps the key that
 * AlarmReceiver reads before running draining-app detection.
 */
package com.zenlanor.batterymaster.notification.lowpower;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.utils.Tracker;

import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class LowPowerManager implements BatteryInfoManager.OnBatteryListener {

    private static final String TAG = "LowPowerManager";

    private static LowPowerManager sInstance = null;
    /**
     * Obtained once in the constructor from the application context and used for both posting and
     * cancelling.
     */
    private NotificationManager mManager;

    private LowPowerManager() {
        mManager = (NotificationManager) CBMasterApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized LowPowerManager getInstance() {
        if (sInstance == null) {
            sInstance = new LowPowerManager();
        }
        return sInstance;
    }

    /**
     * Has three outcomes: cancel when disabled or when the level is above the threshold, post when
     * the level equals it, and change nothing when it is below. With the default of 30, level 31
     * cancels, level 30 posts, and level 29 leaves any existing notification as it is. Any
     * exception is printed and dropped.
     */
    private void updateNotification() {
        if (!SettingPreference.getInstance().getLowPowerReminderEnabled()) {
            cancelNotification();
        } else {
            try {
                Context context = CBMasterApplication.getInstance();
                int level = BatteryInfoManager.getInstance().getLevel();
                int lowPowerPercent = SettingPreference.getInstance().getLowPowerReminderPercent();
                if (level > lowPowerPercent) {
                    cancelNotification();
                } else if (level == lowPowerPercent) {
                    // The outer check separates never shown from shown before. Only a showing
                    // within the last hour returns early, so a first showing, or one more than an
                    // hour old, goes on to post.
                    if (Once.beenDone("low_power_notification_shown")) {
                        if (Once.beenDone(TimeUnit.HOURS.toMillis(1), "low_power_notification_shown")) {
                            // 1 小时之内
                            return;
                        }else {
                            // Stamping this key makes AlarmReceiver skip hourly draining-app
                            // detection for the next 48 hours.
                            Once.markDone("draining_app_show");
                        }
                    }else {
                        Once.markDone("draining_app_show");
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_low_power);
                    remoteViews.setTextViewText(R.id.percent, " " + level + "%");

                    Intent intent = new Intent(context, BatteryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("auto_optmize", true);
                    intent.putExtra("from_low_power", true);
                    // The notification id doubles as the request code, and FLAG_UPDATE_CURRENT
                    // puts these extras into a matching existing PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.notification_low_power,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{0, 100})
                            .setContent(remoteViews);

                    // 发送通知
                    Notification notification = builder.build();
                    mManager.notify(R.id.notification_low_power, notification);
                    // Stamped only after notify returns, so an exception during building or
                    // posting does not start the one-hour quiet period.
                    Once.markDone("low_power_notification_shown");

                    Tracker.DefaultTracker.trackEvent("notification_push", "show", "low_power");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelNotification() {
        mManager.cancel(R.id.notification_low_power);
    }

    /**
     * If battery data is not ready, the first update waits for a listener callback. Registration
     * happens either way.
     */
    public void init() {
        if (BatteryInfoManager.getInstance().isPrepared()) {
            LogUtil.e(TAG, "prepared");
            updateNotification();
        } else {
            LogUtil.e(TAG, "not prepared");
        }
        BatteryInfoManager.getInstance().registerListener(this);
    }

    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        updateNotification();
    }

    @Override
    public void onLevelChanged(int level) {
        updateNotification();
    }

    public void showNotification() {
        updateNotification();
    }
}
