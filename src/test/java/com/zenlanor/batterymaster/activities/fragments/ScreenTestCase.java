package com.zenlanor.batterymaster.activities.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.views.NavigationLayer;
import com.zenlanor.batterymaster.views.TabLayout;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the screens as a user does from BatteryActivity, and finds what they show.
 */
abstract class ScreenTestCase extends AppTestCase {
    protected BatteryActivity activity;
    private Process busy;

    /** Launches home and taps its own tab row: 0 saver modes, 1 charge, 2 rank. */
    protected View homeTab(int index) {
        activity = launch().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        tabs.getChildAt(index).performClick();
        idle(1000);
        return top();
    }

    /** Launches home and opens Settings, the menu's first item. */
    protected View settings() {
        activity = launch().get();
        activity.findViewById(R.id.menu).performClick();
        idle(500);
        click(activity.getWindow().getDecorView(), "Settings");
        idle(1000);
        return top();
    }

    /** The window on top of the navigation layer. */
    protected View top() {
        NavigationLayer layer = activity.getRootView().getNavigationLayer();
        return layer.getChildAt(layer.getChildCount() - 1);
    }

    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Installs the package and gives it a running process of the given pid, whose CPU time the
     * app reads from /proc.
     */
    protected void runProcess(boolean system, String name, long pid) {
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        runApps(system, name);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
        processes.get(processes.size() - 1).pid = (int) pid;
        shadowOf(manager).setProcesses(processes);
    }

    /** A process that has used a little CPU time and then sleeps; it ends with the test. */
    protected long lightProcess() throws Exception {
        busy = new ProcessBuilder("sh", "-c",
                "i=0; while [ $i -lt 50000 ]; do i=$((i+1)); done; echo; exec sleep 120").start();
        busy.getInputStream().read();
        return busy.pid();
    }

    @After
    public void endLightProcess() {
        if (busy != null) {
            busy.destroy();
        }
    }

    protected static void click(View root, String text) {
        text(root, text).performClick();
    }
}
