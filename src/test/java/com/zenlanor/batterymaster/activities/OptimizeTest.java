package com.zenlanor.batterymaster.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.OptimizeFragment;
import com.zenlanor.batterymaster.utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptimizeTest extends HomeTestCase {

    private String lastKilled() {
        return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void optimizeKillsTheAppsFoundAndShowsTheExtendedTime() throws Exception {
        runApps(false, "com.example.game");
        BatteryActivity activity = launch().get();
        final TextView issues = activity.findViewById(R.id.power_issues);
        waitFor(() -> issues.getText().toString().equals("1 power issues found"));

        click(activity.findViewById(R.id.optButton));
        assertTrue(top(activity) instanceof OptimizeFragment);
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
        waitFor(() -> issues.getText().toString().equals("No power issues found"));

        activity.findViewById(R.id.optButton).performClick();
        idle(300);

        View screen = top(activity).getView();
        assertEquals("Battery is optimized", text(screen, R.id.extend_time));
        assertTrue(screen.findViewById(R.id.extend_time).isShown());
        assertNull(lastKilled());
    }

    @Test
    public void autoOptimizeLaunchOpensTheOptimizeScreen() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        BatteryActivity activity = launch(intent.putExtra(Constant.AUTO_OPTMIZE, true)).get();
        idle(1000);

        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof OptimizeFragment);
    }
}
