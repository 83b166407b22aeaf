package com.zenlanor.batterymaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.charging.ChargingActivity;
import com.zenlanor.batterymaster.charging.ChargingManager;
import com.zenlanor.batterymaster.notification.cooldown.CoolDownManager;
import com.zenlanor.batterymaster.notification.draining.DrainingAppManager;
import com.zenlanor.batterymaster.notification.lowpower.LowPowerManager;
import com.zenlanor.batterymaster.notification.toggle.ToggleManager;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a device would: a fresh application for each test. The app keeps
 * its singletons in static fields, so they are dropped after each test to go with that.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void dropSingletons() throws Exception {
        Class<?>[] holders = {SharedPreferencesUtils.class, SettingPreference.class, BatteryInfoManager.class,
                BackgroundProcessManager.class, ToggleManager.class, LowPowerManager.class, CoolDownManager.class,
                DrainingAppManager.class, ChargingManager.class, ChargingActivity.class, EventBus.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The view under root that shows the given text.
     */
    protected static View text(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            fail("no view shows " + text);
        }
        return found;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity as the launcher does; the first launch also starts the splash.
     */
    protected ActivityController<BatteryActivity> launch(Intent intent) {
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class, intent).setup();
        idle(1000);
        return controller;
    }

    protected ActivityController<BatteryActivity> launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * Lets the main looper run for the given time, so posted work and animations go on.
     */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds: background work such as the process scan
     * posts its result there.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle(50);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Sends the sticky battery broadcast: level of 100, temperature in tenths of a degree.
     */
    protected void battery(int level, int temperature, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        app().sendStickyBroadcast(intent);
        idle(100);
    }

    /**
     * Installs the given packages (system apps when system is set) and makes each one a running
     * process, as other apps running in the background are.
     */
    protected void runApps(boolean system, String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = manager.getRunningAppProcesses();
        if (running != null) {
            processes.addAll(running);
        }
        int pid = 1000 + processes.size();
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.name = name;
            info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app().getPackageManager()).installPackage(info);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, pid++, null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
        }
        shadowOf(manager).setProcesses(processes);
    }
}
