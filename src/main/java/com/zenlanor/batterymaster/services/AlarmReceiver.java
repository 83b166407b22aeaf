/*
 * Handles two alarm broadcasts that trigger draining-app detection, using the shared
 * "draining_app_show" Once timestamp to space detections. The hourly alarm runs detection only if
 * that key was not stamped in the last 48 hours. The evening alarm always runs it and also
 * schedules the hourly alarm.
 */
package com.zenlanor.batterymaster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlanor.batterymaster.notification.draining.DrainingAppManager;
import com.zenlanor.batterymaster.utils.Tracker;

import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w(TAG, "onReceive " + action);

        if ("com.zenlanor.batterymaster.offline.action.ALARM_PER_HOUR".equals(action)) {
            // The key is stamped before detect, so a detection that throws still starts the
            // 48-hour gap. LowPowerManager stamps this same key when it posts.
            if (!Once.beenDone(TimeUnit.HOURS.toMillis(48), "draining_app_show")) {
                Once.markDone("draining_app_show");
                DrainingAppManager.getInstance().detect();
                Log.w(TAG, "onReceive " + action + " detect");
                Tracker.DefaultTracker.trackEvent("notification_push", "show", "draining_app");
            }

        } else if ("com.zenlanor.batterymaster.offline.action.ALARM_NIGHT_8".equals(action)) {
            // This branch has no time check. It stamps both keys, then re-arms the hourly alarm
            // before detecting.
            Once.markDone("draining_app_night_8");
            Once.markDone("draining_app_show");
            DrainingAppManager.getInstance().setPerHourAlarm();
            DrainingAppManager.getInstance().detect();
            Log.w(TAG, "onReceive " + action + " detect");
            Tracker.DefaultTracker.trackEvent("notification_push", "show", "draining_app");
        }
    }
}
