/*
 * Tests of OneKeySavePowerActivity started from its launcher shortcut. With apps running, it shows
 * the extended battery time, kills the apps, and its top bar opens home. With no apps, it shows
 * "Optimized" and finishes just after seven seconds. shortcut() gets the launch intent from the
 * broadcast that createShortcut sends.
 */
package com.zenlanor.batterymaster.activities;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneKeySavePowerTest extends AppTestCase {

    @Test
    public void shortcutKillsTheDetectedAppsShowsTheExtendedTimeAndItsTopOpensHome() throws Exception {
        runApps(false, "com.a.one", "com.a.two");

        // The activity is only created here, so its scan can be waited for before the screen is
        // started and shown.
        ActivityController<OneKeySavePowerActivity> controller = Robolectric.buildActivity(OneKeySavePowerActivity.class, shortcut()).create();
        // Its scan ends before it is shown, so the result it shows 4 s later does not race it.
        waitFor(() -> !BackgroundProcessManager.getInstance().getProcesses().isEmpty());
        OneKeySavePowerActivity activity = controller.start().resume().visible().get();
        // Idling 4.5 s covers the 4 s before the result appears, with 0.5 s to spare.
        idle(4500);

        assertTrue(result(activity).startsWith("Battery life extended by "));
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The kill runs off the main thread, so the screen keeps drawing meanwhile.
        waitFor(() -> String.valueOf(shadowOf(am).getBackgroundPackage()).startsWith("com.a."));
        // The top bar hands control to home: it starts BatteryActivity with to_homepage set and
        // finishes this activity.
        activity.findViewById(R.id.rl_top).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("to_homepage", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAppsItShowsOptimizedAndClosesAfterSevenSeconds() {
        // The time is taken before setup, so the wait below counts from the creation of the
        // activity.
        long created = SystemClock.uptimeMillis();
        OneKeySavePowerActivity activity = Robolectric.buildActivity(OneKeySavePowerActivity.class, shortcut()).setup().get();
        // The clock moves to 6.9 s after creation, 100 ms before the close, so the activity must
        // still be open here.
        idle(created + 6900 - SystemClock.uptimeMillis());
        assertEquals("Optimized", result(activity));
        assertFalse(activity.isFinishing());
        // Another 200 ms takes the clock to 7.1 s, past the seven-second close.
        idle(200);
        assertTrue(activity.isFinishing());
    }

    /**
     * The intent of the shortcut that the app asks the launcher to create.
     */
    private Intent shortcut() {
        // The shortcut request goes out as a broadcast. The last one recorded is taken as this
        // request, and its EXTRA_SHORTCUT_INTENT is the intent the shortcut would launch.
        OneKeySavePowerActivity.createShortcut(app());
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    private static String result(OneKeySavePowerActivity activity) {
        return ((TextView) activity.findViewById(R.id.total_clean_result)).getText().toString();
    }
}
