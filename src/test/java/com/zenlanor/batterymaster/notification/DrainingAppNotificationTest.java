/*
 * Checks the draining-apps reminder end to end on Robolectric, by firing the alarms the app
 * schedules and reading the notification as the status bar would show it. On a first start only a
 * 20:00 alarm exists, set for the day after the package's lastUpdateTime. Firing it with apps
 * running posts the notification and sets an hourly alarm. When the 20:00 tag is already done at
 * startup, only the hourly alarm is set, and it does not post again soon after a post. Each test
 * finds alarms by the action of their saved intent and counts finished BackgroundProcessManager
 * scans to know when a detection is over.
 */
package com.zenlanor.batterymaster.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.notification.draining.DrainingAppManager;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.services.AlarmReceiver;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import jonathanfinerty.once.Once;

import static com.zenlanor.batterymaster.notification.Posted.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrainingAppNotificationTest extends AppTestCase {

    /**
     * Raised by the listener the tests register, once per finished BackgroundProcessManager scan,
     * so waiting on its value shows that a detection has ended whether or not it posted.
     */
    private int scans;

    /**
     * The app started again after its 20:00 alarm had gone off.
     */
    public static class AfterNight8 extends CBMasterApplication {
        @Override
        public void onCreate() {
            // markDone writes to the preferences Once.initialise opens, so initialise must run
            // first. Both must come before super.onCreate, so the app's startup already sees the
            // tag as done.
            Once.initialise(this);
            Once.markDone("draining_app_night_8");
            super.onCreate();
        }
    }

    @Test
    public void startSetsThe20OClockAlarmWhichPostsUpToFiveIconsAndMore() throws Exception {
        // No hourly alarm exists before the 20:00 alarm has fired.
        assertNull(alarm(DrainingAppManager.ACTION_PER_HOUR_ALARM));
        ScheduledAlarm night8 = alarm(DrainingAppManager.ACTION_NIGHT_8_ALARM);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(night8.triggerAtTime);
        Calendar installed = Calendar.getInstance();
        // Only the day of year is compared, so an update on 31 December gives day 1 after the add,
        // matching an alarm on 1 January.
        installed.setTimeInMillis(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).lastUpdateTime);
        installed.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(installed.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // Seven packages, two more than the five icon slots, so the "more" view must show as well.
        runApps(false, "com.a.one", "com.a.two", "com.a.three", "com.a.four", "com.a.five", "com.a.six", "com.a.seven");
        night8.operation.send();
        waitFor(() -> Posted.notification(R.id.notification_draining_app) != null);

        View content = content(R.id.notification_draining_app);
        // The count is rendered with a trailing space, so the expected text is "7 " and not "7".
        assertEquals("7 ", text(content, R.id.app_num));
        for (int id : new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.more}) {
            assertEquals(View.VISIBLE, content.findViewById(id).getVisibility());
        }
        Notification notification = Posted.notification(R.id.notification_draining_app);
        // Sending the content intent acts as a tap; the started activity is then read back from
        // the shadow application.
        notification.contentIntent.send();
        Intent started = Posted.started();
        assertEquals(BatteryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("auto_optmize", false));
        // The hourly alarm exists only now, after the 20:00 alarm has posted.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm(DrainingAppManager.ACTION_PER_HOUR_ALARM).interval);
    }

    @Test
    @Config(application = AfterNight8.class)
    public void hourlyAlarmOnceNight8IsDoneDetectsOnlyIfNotShownIn48Hours() throws Exception {
        // With the tag marked done in AfterNight8, startup sets only the hourly alarm.
        assertNull(alarm(DrainingAppManager.ACTION_NIGHT_8_ALARM));
        ScheduledAlarm hourly = alarm(DrainingAppManager.ACTION_PER_HOUR_ALARM);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        BackgroundProcessManager.getInstance().registerListener(count -> scans++);
        // Two apps fill icon1 and icon2, so icon3 stays GONE.
        runApps(false, "com.a.one", "com.a.two");

        hourly.operation.send();
        waitFor(() -> Posted.notification(R.id.notification_draining_app) != null);
        assertEquals(View.GONE, content(R.id.notification_draining_app).findViewById(R.id.icon3).getVisibility());

        // Clearing the posted notification means any post from the second alarm would show up in
        // Posted.notification.
        manager().cancelAll();
        // DrainingAppManager stops listening 100 ms after its one report.
        idle(200);
        // This second alarm comes within 48 hours of the post above, so it must not start a
        // detection.
        hourly.operation.send();
        // A scan of the test's own: had the alarm asked for one, DrainingAppManager would be
        // listening when it ends and would post.
        BackgroundProcessManager.getInstance().detect(true);
        // The first scan came from the first alarm and the second from detect(true) above; the
        // alarm adds none.
        waitFor(() -> scans == 2);
        assertNull(Posted.notification(R.id.notification_draining_app));
    }

    @Test
    public void nothingPostedWithNoAppRunningNorWhileTheReminderIsOff() throws Exception {
        BackgroundProcessManager.getInstance().registerListener(count -> scans++);
        // Broadcasts straight to AlarmReceiver with the 20:00 action, without going through a
        // scheduled alarm.
        Intent night8 = new Intent(app(), AlarmReceiver.class).setAction(DrainingAppManager.ACTION_NIGHT_8_ALARM);

        app().sendBroadcast(night8);
        // With no app running, the scan finishes with nothing to list and nothing is posted.
        waitFor(() -> scans == 1);
        assertNull(Posted.notification(R.id.notification_draining_app));
        // Gives DrainingAppManager time to stop listening after its report, so that report does
        // not carry into the next step.
        idle(200);

        // With the reminder off, the scan still runs (scans reaches 2), but nothing is posted even
        // with an app running.
        SettingPreference.getInstance().setDrainingAppsReminderEnabled(false);
        runApps(false, "com.a.one");
        app().sendBroadcast(night8);
        waitFor(() -> scans == 2);
        assertNull(Posted.notification(R.id.notification_draining_app));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent saved an intent with this action, or
     * null if there is none. It relies on Robolectric's shadow PendingIntent keeping the intent it
     * was built from.
     */
    private ScheduledAlarm alarm(String action) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
