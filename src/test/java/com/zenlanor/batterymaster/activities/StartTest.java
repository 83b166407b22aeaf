/*
 * Launch tests of BatteryActivity. The screen opens on the Save tab of three tabs with the
 * optimize button visible, and it starts the splash on the first launch only. Tapping the Charge
 * and Rank tabs shows their content and hides the tab left. shown finds a tab's fragment by a tag
 * equal to its label.
 */
package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.views.TabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensSaveScreenWithTabsAndSplashOnFirstLaunchOnly() {
        BatteryActivity activity = launch().get();

        TabLayout tabs = activity.getRootView().getTabLayout();
        // There are three tabs, and the first one, Save, is selected.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Save", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optButton).getVisibility());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        BatteryActivity second = launch().get();
        // The second launch starts nothing, so the first-launch state carries over between
        // launches.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void chargeAndRankTabsSwitchTheContent() {
        BatteryActivity activity = launch().get();
        TabLayout tabs = activity.getRootView().getTabLayout();

        tabs.getChildAt(1).performClick();
        // The switch takes effect only after the main looper runs.
        idle(500);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(shown(activity, "Charge"));
        assertFalse(shown(activity, "Save"));

        tabs.getChildAt(2).performClick();
        idle(500);
        assertTrue(shown(activity, "Rank"));
        assertFalse(shown(activity, "Charge"));
    }

    private static boolean shown(BatteryActivity activity, String tab) {
        // isShown is true only when the fragment's view and all its parents are visible.
        return activity.getSupportFragmentManager().findFragmentByTag(tab).getView().isShown();
    }
}
