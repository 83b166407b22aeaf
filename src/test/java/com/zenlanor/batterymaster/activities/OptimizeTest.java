/*
 * Tests of the Optimize screen that the home optimize button opens. When apps were found, it kills
 * them and shows the extra minutes gained. When nothing was found, it is done at once. A launch
 * with AUTO_OPTMIZE opens the screen directly. The last two tests check when the RadarView clears
 * and when its scan finishes. lastKilled reads the background package from the shadow
 * ActivityManager, and optimizeOneApp prepares one running app and opens the screen.
 */
package com.zenlanor.batterymaster.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.OptimizeFragment;
import com.zenlanor.batterymaster.utils.Constant;
import com.zenlanor.batterymaster.views.RadarView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptimizeTest extends HomeTestCase {

    /**
     * This is null while nothing has been killed, which the empty-scan test relies on.
     */
    private String lastKilled() {
        return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /** Opens the Optimize screen once the one app running is found. */
    private BatteryActivity optimizeOneApp() throws Exception {
        runApps(false, "com.example.game");
        BatteryActivity activity = launch().get();
        final TextView issues = activity.findViewById(R.id.power_issues);
        waitFor(() -> issues.getText().toString().equals("1 power issues found"));
        // The click is not followed by an idle, so each caller decides how far the clock moves
        // afterwards.
        activity.findViewById(R.id.optButton).performClick();
        return activity;
    }

    @Test
    public void optimizeKillsTheAppsFoundAndShowsTheExtendedTime() throws Exception {
        runApps(false, "com.example.game");
        BatteryActivity activity = launch().get();
        final TextView issues = activity.findViewById(R.id.power_issues);
        waitFor(() -> issues.getText().toString().equals("1 power issues found"));

        click(activity.findViewById(R.id.optButton));
        assertTrue(top(activity) instanceof OptimizeFragment);
        // Five seconds let the scan and the kill finish.
        idle(5000);

        assertEquals("com.example.game", lastKilled());
        View screen = top(activity).getView();
        assertTrue(screen.findViewById(R.id.resultCon).isShown());
        assertEquals("Battery life extended by", text(screen, R.id.extend_time));
        // one app gives 60 to 99 seconds, rounded up to minutes
        assertTrue(text(screen, R.id.extendMinute).matches("0[12]"));
        assertTrue(screen.findViewById(R.id.extendMinute).isShown());
    }

    @Test
    public void withNothingFoundOptimizeIsDoneAtOnce() throws Exception {
        BatteryActivity activity = launch().get();
        final TextView issues = activity.findViewById(R.id.power_issues);
        // No apps were set running, so the scan finds nothing.
        waitFor(() -> issues.getText().toString().equals("No power issues found"));

        activity.findViewById(R.id.optButton).performClick();
        // Only 300 ms are needed, since there is nothing to scan or kill.
        idle(300);

        View screen = top(activity).getView();
        assertEquals("Battery is optimized", text(screen, R.id.extend_time));
        assertTrue(screen.findViewById(R.id.extend_time).isShown());
        assertNull(lastKilled());
    }

    @Test
    public void autoOptimizeLaunchOpensTheOptimizeScreen() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher's own intent, plus the extra, starts the app as a tap on the app icon
        // would.
        BatteryActivity activity = launch(intent.putExtra(Constant.AUTO_OPTMIZE, true)).get();
        idle(1000);

        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof OptimizeFragment);
    }

    @Test
    public void aScanOfOneAppClearsTheRadarOnlyInItsSecondTurn() throws Exception {
        BatteryActivity activity = optimizeOneApp();
        // Task by task, as an idle would run the 2450 ms scan to its end: the scan starts 300 ms
        // after the screen, and the first of its two turns takes about 1200 ms.
        long end = SystemClock.uptimeMillis() + 300 + 1000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        final List<Float> wedges = new ArrayList<>();
        // Only drawArc calls are captured, each recorded by its sweep angle.
        top(activity).getView().findViewById(R.id.radarView).draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                wedges.add(sweepAngle);
            }
        });

        // An empty list means the radar drew no wedge while still in its first turn.
        assertEquals(new ArrayList<Float>(), wedges);
    }

    @Test
    public void aSecondScanFinishesOnceAfterItsSweep() throws Exception {
        BatteryActivity activity = optimizeOneApp();
        // The first scan is left to finish before the listener is set, so only the second scan's
        // finish is counted.
        idle(5000);
        RadarView radar = top(activity).getView().findViewById(R.id.radarView);
        final List<String> finished = new ArrayList<>();
        radar.setOnScanListener(new RadarView.OnScanListener() {
            @Override
            public void onScanProgress(int type, int number) {
            }

            @Override
            public void onScanFinished() {
                finished.add("finished");
            }
        });

        radar.startScan(1);
        // startScan does not report the finish right away.
        assertEquals(0, finished.size());
        idle(5000);
        // The finish is reported exactly once after the sweep, not again later.
        assertEquals(1, finished.size());
    }
}
