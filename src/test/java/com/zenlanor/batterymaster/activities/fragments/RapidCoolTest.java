/*
 * Exercises the rapid-cool screen opened from home's cooling card. A scan lists the non-system
 * apps that have running processes, together with the battery temperature, and the optimise button
 * then kills those apps and shows the cooling-down view. Static screen state is reset before each
 * test because all tests share one JVM. openFromCard waits for the list to fill and then idles
 * long enough for the scan animation to end, so later assertions see the result layout. The unit
 * chosen in settings carries over to the temperature shown here.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.batterymaster.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RapidCoolTest extends ScreenTestCase {

    /** The screen keeps its stage and list in static fields, which a new process starts empty. */
    @Before
    public void freshProcessState() throws Exception {
        // The fields are private and static, so reflection with a null target writes them. Without
        // this reset, a test would start at the stage and with the list a previous test left
        // behind.
        Field state = RapidCoolFragment.class.getDeclaredField("mCurrentState");
        state.setAccessible(true);
        state.setInt(null, 0);
        Field processes = RapidCoolFragment.class.getDeclaredField("mProcesses");
        processes.setAccessible(true);
        ((List<?>) processes.get(null)).clear();
    }

    /** Opens the screen from home's card; the scan animation ends once the apps are found. */
    private View openFromCard(int apps) throws Exception {
        activity.findViewById(R.id.cooling).performClick();
        idle(100);
        View screen = top();
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == apps);
        idle(6000);
        return screen;
    }

    @Test
    public void scanShowsTemperatureAndAppLevelsThenCoolDownKillsThem() throws Exception {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        runProcess(false, "com.example.game", ProcessHandle.current().pid());
        runProcess(false, "com.example.chat", lightProcess());
        // The phone app is marked as a system app, so the scan leaves it out and the list has two
        // rows.
        runApps(true, "com.android.phone");
        activity = launch().get();
        // Clearing the log after launch means the ad-loaded message checked below must come from
        // opening this screen.
        ShadowLog.clear();

        View screen = openFromCard(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_result_container).getVisibility());
        // The temperature given to battery() appears with its decimal dropped: 31℃ here, and 88℉
        // in the Fahrenheit test.
        assertEquals("31\u2103", text(screen, R.id.scan_result_temperature) + text(screen, R.id.scan_result_temperature_format));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, list.getChildCount());
        assertEquals("game 20", text(list.getChildAt(0), R.id.app_name) + " " + text(list.getChildAt(0), R.id.app_level));
        assertEquals("chat 1", text(list.getChildAt(1), R.id.app_name) + " " + text(list.getChildAt(1), R.id.app_level));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("onAdLoaded")));

        screen.findViewById(R.id.scan_result_opt_btn).performClick();
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the last package passed to a background kill. chat is the list's last
        // row, so the wait ends once the kill has reached it.
        waitFor(() -> "com.example.chat".equals(shadowOf(manager).getBackgroundPackage()));
        // Gives the screen time to move on to the cooling-down view.
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cooling_down_nomal_container).getVisibility());
    }

    @Test
    public void withNoAppsTheScanGoesStraightToCooling() throws Exception {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        activity = launch().get();

        View screen = openFromCard(0);
        assertEquals(View.GONE, screen.findViewById(R.id.scan_result_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cooling_down_nomal_container).getVisibility());
    }

    @Test
    public void temperatureIsInFahrenheitAfterTheUnitIsChangedInSettings() throws Exception {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        runApps(false, "com.example.game");
        View settings = settings();
        settings.findViewById(R.id.setting_temperature_ll).performClick();
        // Picks Fahrenheit in the unit dialog; back then closes settings so that home's card can
        // be tapped next.
        click(dialog(), "\u2109");
        settings.findViewById(R.id.back).performClick();
        idle(1000);

        View screen = openFromCard(1);
        // 88 is the Fahrenheit reading with its decimal dropped; the settings test shows the same
        // reading as 88.7℉.
        assertEquals("88\u2109", text(screen, R.id.scan_result_temperature) + text(screen, R.id.scan_result_temperature_format));
    }
}
