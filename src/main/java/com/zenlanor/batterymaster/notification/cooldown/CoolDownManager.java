/*
 * Keeps an ongoing notification showing the current battery temperature, refreshed whenever
 * BatteryInfoManager reports a connection or level change. init() posts it at once if battery data
 * is ready, then registers the singleton as a listener, so later refreshes depend on init() having
 * run. Each refresh rebuilds the whole notification under one id, replacing the previous one.
 * Tapping it opens BatteryActivity with auto_cool_down set. The reminder setting only gates
 * posting; cancelNotification() is the sole path here that removes it.
 */
package com.zenlanor.batterymaster.notification.cooldown;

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

public class CoolDownManager implements BatteryInfoManager.OnBatteryListener {
    private static final String TAG = "CoolDownManager";
    /**
     * Created lazily by the synchronized getInstance(), so concurrent first calls share one
     * instance.
     */
    private static CoolDownManager sInstance = null;
    private NotificationManager mManager;

    private CoolDownManager() {
        mManager = (NotificationManager) CBMasterApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public static synchronized CoolDownManager getInstance() {
        if (null == sInstance) {
            sInstance = new CoolDownManager();
        }
        return sInstance;
    }

    private void updateNotification() {
        // With the cool-down reminder off nothing is posted, but nothing is cancelled either. A
        // notification already shown stays until cancelNotification().
        if (SettingPreference.getInstance().getCoolDownReminderEnabled()) {
            try {
                CBMasterApplication app = CBMasterApplication.getInstance();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
                RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.notification_cooling);
                remoteViews.setTextViewText(R.id.temperature, BatteryInfoManager.getInstance().getTemperatureString());

                Intent intent = new Intent(app, BatteryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("auto_cool_down", true);
                // The request code equals the notification id. FLAG_UPDATE_CURRENT refreshes the
                // extras of an existing PendingIntent with that code instead of creating another.
                PendingIntent batteryPendingIntent = PendingIntent.getActivity(app, R.id.notification_cool_down, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.notification_root, batteryPendingIntent);

                // setOngoing(true) keeps the user from swiping it away. The tap action comes from
                // the RemoteViews root, not setContentIntent.
                builder.setSmallIcon(R.drawable.icon).
                        setWhen(System.currentTimeMillis()).
                        setOngoing(true).
                        setPriority(NotificationCompat.PRIORITY_MAX).
                        setContent(remoteViews);
                Notification notification = builder.build();
                mManager.notify(R.id.notification_cool_down, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelNotification() {
        mManager.cancel(R.id.notification_cool_down);
    }

    public void init() {
        if (BatteryInfoManager.getInstance().isPrepared()) {
            LogUtil.e(TAG, "prepared");
            updateNotification();
        } else {
            LogUtil.e(TAG, "not prepared");
        }
        // Registration happens in both branches, so later battery events post the notification
        // even if data was not ready yet.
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
