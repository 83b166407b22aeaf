/*
 * Warns about background processes through a notification showing up to five of their icons, and
 * schedules the alarms that prompt these checks. init() arms either a one-shot wake-up alarm at
 * 20:00 the day after a package's last update, or, once the Once tag "draining_app_night_8" is
 * done for this app version, an hourly repeating alarm; both target AlarmReceiver. detect()
 * registers this singleton with BackgroundProcessManager and starts a scan. onProcessChanged
 * rebuilds or cancels the notification, then drops the listener 100 ms later.
 */
package com.zenlanor.batterymaster.notification.draining;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.services.AlarmReceiver;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import jonathanfinerty.once.Once;

public class DrainingAppManager implements BackgroundProcessManager.OnProcessChangedListener {
    private static final String TAG = "DrainingAppManager";
    /**
     * Distinct actions for the two alarm broadcasts sent to AlarmReceiver.
     */
    public static final String ACTION_NIGHT_8_ALARM = "com.zenlanor.batterymaster.offline.action.ALARM_NIGHT_8";
    public static final String ACTION_PER_HOUR_ALARM = "com.zenlanor.batterymaster.offline.action.ALARM_PER_HOUR";

    private static DrainingAppManager sInstance = null;

    private NotificationManager mManager;
    /**
     * The main-looper handler is used only for the delayed unregister in onProcessChanged.
     */
    private Handler mHandler;

    private DrainingAppManager() {
        mHandler = new Handler(Looper.getMainLooper());
        mManager = (NotificationManager) CBMasterApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    /**
     * Renders a drawable into a bitmap of its intrinsic size so it can be set on RemoteViews. A
     * null drawable yields null. Non-opaque drawables get ARGB_8888 to keep transparency; opaque
     * ones use RGB_565, which has no alpha. A drawable without an intrinsic size reports -1, which
     * makes createBitmap throw, and updateNotification's catch then drops that refresh.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Create an empty bitmap
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints only inside the bounds, so without this the bitmap would stay empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        drawable.draw(canvas);
        return bitmap;
    }

    public static synchronized DrainingAppManager getInstance() {
        if (null == sInstance) {
            sInstance = new DrainingAppManager();
        }
        return sInstance;
    }

    private void setNight8Alarm() {
        LogUtil.w(TAG, "setNight8Alarm");
        CBMasterApplication app = CBMasterApplication.getInstance();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(app, AlarmReceiver.class);
        receiverIntent.setAction(ACTION_NIGHT_8_ALARM);
        long updateTime = System.currentTimeMillis();
        // If this lookup throws, updateTime stays at the current time, giving 20:00 tomorrow.
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo("com.zenlanor.batterymaster.offline", 0);
            updateTime = info.lastUpdateTime;
        } catch (Exception e) {
        }

        // 20:00 on the day after the last update
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(updateTime);
        // Example: an update at 23:30 gives 20:00:00 the next evening, about 20.5 hours later.
        // MILLISECOND is not cleared, so the update's milliseconds carry over. If the computed
        // time has already passed, AlarmManager delivers the alarm immediately.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        Log.w(TAG, "setNight8Alarm " + date);
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated calls replace this alarm
        // rather than add one.
        PendingIntent operation = PendingIntent.getBroadcast(app, R.id.alarm_night_8, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), operation);
    }

    private void updateNotification() {
        // With the reminder off, any shown notification is removed, unlike the cool-down reminder,
        // which leaves it.
        if (!SettingPreference.getInstance().getDrainingAppsReminderEnabled()) {
            cancelNotification();
            return;
        }

        List<ProcessBean> processBeanList = BackgroundProcessManager.getInstance().getProcesses();

        // A cleared state or an empty list also removes the notification instead of posting an
        // empty one.
        if (BackgroundProcessManager.getInstance().isCleared() ||
                0 == processBeanList.size()) {
            cancelNotification();
            return;
        }

        try {
            CBMasterApplication app = CBMasterApplication.getInstance();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
            RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.notification_dranining);
            updateRemoteViewsIcons(remoteViews, processBeanList);

            // Tapping opens BatteryActivity with auto_optmize and from_draining_app set to true,
            // and setAutoCancel then removes the notification.
            Intent intent = new Intent(app, BatteryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("auto_optmize", true);
            intent.putExtra("from_draining_app", true);
            PendingIntent batteryPendingIntent = PendingIntent.getActivity(app, R.id.notification_draining_app, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.icon).
                    setWhen(System.currentTimeMillis()).
                    setPriority(NotificationCompat.PRIORITY_MAX).
                    setContentIntent(batteryPendingIntent).
                    setAutoCancel(true).
                    setContent(remoteViews);
            Notification notification = builder.build();
            mManager.notify(R.id.notification_draining_app, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRemoteViewsIcons(RemoteViews remoteViews, List<ProcessBean> processBeanList) {
        // The count is shown with a trailing space before the title text.
        int count = processBeanList.size();
        remoteViews.setTextViewText(R.id.app_num, count + " ");
        // Every slot is hidden first, so slots beyond the count stay hidden whatever the layout's
        // defaults.
        remoteViews.setViewVisibility(R.id.icon1, View.GONE);
        remoteViews.setViewVisibility(R.id.icon2, View.GONE);
        remoteViews.setViewVisibility(R.id.icon3, View.GONE);
        remoteViews.setViewVisibility(R.id.icon4, View.GONE);
        remoteViews.setViewVisibility(R.id.icon5, View.GONE);
        remoteViews.setViewVisibility(R.id.more, View.GONE);
        // Only an exact count of one replaces the title; other counts keep the layout's title.
        if (1 == count) {
            remoteViews.setTextViewText(R.id.app_title, CBMasterApplication.getInstance().
                    getResources().getString(R.string.notification_draining_app_title));
        }

        // Example: a count of 3 shows icon1 to icon3; a count of 7 shows the first five icons plus
        // the "more" view.
        if (count >= 1) {
            remoteViews.setViewVisibility(R.id.icon1, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.icon1, drawableToBitmap(processBeanList.get(0).getIcon()));
        }
        if (count >= 2) {
            remoteViews.setViewVisibility(R.id.icon2, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.icon2, drawableToBitmap(processBeanList.get(1).getIcon()));
        }
        if (count >= 3) {
            remoteViews.setViewVisibility(R.id.icon3, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.icon3, drawableToBitmap(processBeanList.get(2).getIcon()));
        }
        if (count >= 4) {
            remoteViews.setViewVisibility(R.id.icon4, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.icon4, drawableToBitmap(processBeanList.get(3).getIcon()));
        }
        if (count >= 5) {
            remoteViews.setViewVisibility(R.id.icon5, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.icon5, drawableToBitmap(processBeanList.get(4).getIcon()));
        }
        if (count >= 6) {
            remoteViews.setViewVisibility(R.id.more, View.VISIBLE);
        }
    }

    public void cancelNotification() {
        mManager.cancel(R.id.notification_draining_app);
    }

    public void detect() {
        // Registering first means a change reported during detect() still reaches
        // onProcessChanged.
        BackgroundProcessManager.getInstance().registerListener(this);
        BackgroundProcessManager.getInstance().detect(false);
    }

    public void init() {
        try {
            // THIS_APP_VERSION scopes the tag to the current version, so after an upgrade the
            // 20:00 alarm is set again.
            if (Once.beenDone(Once.THIS_APP_VERSION, "draining_app_night_8")) {
                setPerHourAlarm();
            } else {
                setNight8Alarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessChanged(int count) {
        LogUtil.w(TAG, "onProcessChanged " + count);
        // The unregister is deferred 100 ms on the main looper, so callbacks in that window still
        // refresh the notification. After that, another detect() is needed for updates.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundProcessManager.getInstance().unRegisterListener(DrainingAppManager.this);
            }
        }, 100);
        // count is only logged; updateNotification rereads the process list itself.
        updateNotification();
    }

    public void setPerHourAlarm() {
        LogUtil.w(TAG, "setPerHourAlarm");
        CBMasterApplication app = CBMasterApplication.getInstance();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(app, AlarmReceiver.class);
        receiverIntent.setAction(ACTION_PER_HOUR_ALARM);
        PendingIntent operation = PendingIntent.getBroadcast(app, R.id.alarm_per_hour, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // First fires now, then hourly, waking the device. The fixed request code means a repeat
        // call replaces this alarm.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, operation);
    }

    /**
     * Starts no scan, so it shows whatever process list BackgroundProcessManager already holds.
     */
    public void showNotification() {
        updateNotification();
    }
}
