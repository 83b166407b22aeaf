package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.views.NavigationLayer;

import org.robolectric.android.controller.ActivityController;


/**
 * A user's steps on the home screen: taps, the back key, the window on top and a notification's
 * tap that brings the running app to the front.
 */
public abstract class HomeTestCase extends AppTestCase {

    protected void click(View view) {
        view.performClick();
        idle(1000);
    }

    /**
     * Presses back (the key going down, as the root view reads it). Only the key's release would
     * reach BatteryActivity.onBackPressed, which ends the process, so it is never sent.
     */
    protected void back(BatteryActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    protected int windows(BatteryActivity activity) {
        return activity.getRootView().getNavigationLayer().getChildCount();
    }

    /**
     * The fragment of the window on top, or null while no window is open.
     */
    protected Fragment top(BatteryActivity activity) {
        NavigationLayer layer = activity.getRootView().getNavigationLayer();
        int count = layer.getChildCount();
        return count == 0 ? null : activity.getSupportFragmentManager().findFragmentById(layer.getChildAt(count - 1).getId());
    }

    /**
     * The user left the app and taps a notification that starts BatteryActivity with the extra.
     */
    protected void notification(ActivityController<BatteryActivity> controller, String extra) {
        controller.pause().stop();
        controller.newIntent(new Intent(app(), BatteryActivity.class).putExtra(extra, true));
        controller.restart().resume();
        idle(2000);
    }
}
