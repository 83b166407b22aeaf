package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.views.TabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensSaveScreenWithTabsAndSplashOnFirstLaunchOnly() {
        BatteryActivity activity = launch().get();

        TabLayout tabs = activity.getRootView().getTabLayout();
        assertEquals(3, tabs.getChildCount());
        assertEquals("Save", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optButton).getVisibility());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        BatteryActivity second = launch().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
