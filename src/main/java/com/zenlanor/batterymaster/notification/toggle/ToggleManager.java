/*
 * Keeps an ongoing status notification current with battery level, temperature and an estimated
 * time left, counting to full while charging and to empty otherwise. A single lazily created
 * instance registers as a BatteryInfoManager listener in init. Every callback, and
 * showNotification, rebuilds the whole RemoteViews layout and reposts it under the same id, which
 * replaces the previous notification. Two tap targets in the layout open BatteryActivity, one for
 * the home page and one for automatic optimizing.
 */
package com.zenlanor.batterymaster.notification.toggle;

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
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;
import com.zenlanor.batterymaster.utils.LogUtil;

import java.util.Locale;

public class ToggleManager implements BatteryInfoManager.OnBatteryListener {

    private static final String TAG = "ToggleManager";

    private static ToggleManager sInstance = null;
    private NotificationManager mManager;

    private ToggleManager() {
        mManager = (NotificationManager) CBMasterApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized ToggleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToggleManager();
        }
        return sInstance;
    }

    /**
     * When the toggle setting is off, this returns without cancelling, so an already posted
     * notification stays until cancelNotification is called. Exceptions are printed and dropped,
     * which leaves the last posted version on screen.
     */
    private void updateNotification() {
        if (!SettingPreference.getInstance().getNotificationToggleEnabled()) {
            return;
        }

        try {
            Context context = CBMasterApplication.getInstance();
            int level = BatteryInfoManager.getInstance().getLevel();
            boolean charging = BatteryInfoManager.getInstance().isCharging();
            int current = BatteryInfoManager.getInstance().getCurrent();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_toggle);
            remoteViews.setTextViewText(R.id.pref_hour, context.getResources().getString(R.string.notification_hour));
            remoteViews.setTextViewText(R.id.pref_minute, context.getResources().getString(R.string.notification_minute));

            // While charging, a current of zero returns before anything is posted, so the previous
            // content stays. The charge estimate is only computed from a nonzero current.
            if (charging) {
                if (current == 0) {
                    return;
                }
                remoteViews.setTextViewText(R.id.charging_title, context.getResources().getString(R.string.charging_left));
                int seconds = BatteryUtil.getBatteryChargeRemainingTime(level, current);
                int hours = BatteryUtil.seconds2Hours(seconds);
                // "%02d" with Locale.ENGLISH pads to two ASCII digits whatever the device locale,
                // so 5 shows as "05".
                remoteViews.setTextViewText(R.id.charging_hour, String.format(Locale.ENGLISH, "%02d", hours));
                int minutes = BatteryUtil.seconds2ExtraMinutes(seconds);
                remoteViews.setTextViewText(R.id.charging_minute, String.format(Locale.ENGLISH, "%02d", minutes));
            } else {
                remoteViews.setTextViewText(R.id.charging_title, context.getResources().getString(R.string.battery_left));
                int seconds = BatteryUtil.getBatteryRemainingTime(level);
                // Extra minutes from BackgroundProcessManager are converted to seconds and added
                // before the split into hours and minutes. This way both fields come from the same
                // total.
                int extendSeconds = BackgroundProcessManager.getInstance().getExtendMinute() * 60;
                remoteViews.setTextViewText(R.id.charging_hour, String.format(Locale.ENGLISH, "%02d", BatteryUtil.seconds2Hours(seconds + extendSeconds)));
                remoteViews.setTextViewText(R.id.charging_minute, String.format(Locale.ENGLISH, "%02d", BatteryUtil.seconds2ExtraMinutes(seconds + extendSeconds)));
            }
            remoteViews.setTextViewText(R.id.battery_level, level + "%");
            remoteViews.setTextViewText(R.id.battery_temperature, BatteryInfoManager.getInstance().getTemperatureString());

            Intent homeIntent = new Intent(context, BatteryActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.putExtra("to_homepage", true);
            homeIntent.putExtra("from_toggle", true);

            Intent optimizeIntent = new Intent(context, BatteryActivity.class);
            optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            optimizeIntent.putExtra("auto_optmize", true);
            optimizeIntent.putExtra("from_toggle", true);
            // Both intents target the same activity and differ only in extras, which PendingIntent
            // matching ignores. The distinct request codes 0 and 1 keep two separate
            // PendingIntents. With one code, FLAG_UPDATE_CURRENT would give both tap targets the
            // same extras.
            PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0,
                    homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent optimizePendingIntent = PendingIntent.getActivity(context, 1,
                    optimizeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_root, homePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.optimize, optimizePendingIntent);

            // setOngoing stops the user from swiping it away. No content intent is set because
            // taps go through the click intents on the layout views.
            builder.setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContent(remoteViews);

            // 发送通知
            Notification notification = builder.build();
            mManager.notify(R.id.notification_toggle, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void cancelNotification() {
        mManager.cancel(R.id.notification_toggle);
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
