/*
 * Tests of the home menu and the popups and windows around it. The menu items send feedback by
 * mail, open About and open Settings. Back closes a popup before it pops windows, and a swipe from
 * the left edge pops the top window. Action sheets and alerts pass taps to their listeners, and a
 * window opened while another slides out stays on top. Each test launches BatteryActivity and uses
 * the HomeTestCase helpers to tap and to read the window stack.
 */
package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.AboutFragment;
import com.zenlanor.batterymaster.activities.fragments.ChargeFragment;
import com.zenlanor.batterymaster.activities.fragments.RankFragment;
import com.zenlanor.batterymaster.activities.fragments.SettingsFragment;
import com.zenlanor.batterymaster.utils.Constant;
import com.zenlanor.batterymaster.views.TabLayout;
import com.zenlanor.batterymaster.views.popup.UIActionPopup;
import com.zenlanor.batterymaster.views.popup.UIAlertPopup;
import com.zenlanor.batterymaster.views.popup.UIMenuPopup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends HomeTestCase {

    /**
     * The item is found by its label inside popup_layer, so the first tap must have opened the
     * menu popup there.
     */
    private void menu(BatteryActivity activity, String item) {
        click(activity.findViewById(R.id.menu));
        click(text(activity.findViewById(R.id.popup_layer), item));
    }

    @Test
    public void menuSendsFeedbackShowsAboutAndOpensSettings() throws Exception {
        BatteryActivity activity = launch().get();
        // The first launch also starts the splash. Taking that intent off the queue first makes
        // the next read return the feedback chooser.
        shadowOf(activity).getNextStartedActivity(); // the splash of the first launch

        menu(activity, "Feedback");
        // Feedback goes through a chooser whose EXTRA_INTENT is a SENDTO intent with a mailto
        // address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the device model and the Android release, so a reply can tell
        // which phone sent it.
        assertTrue(body, body.contains("Phone Model:" + Build.MODEL) && body.contains("Android System:" + Build.VERSION.RELEASE));

        menu(activity, "About");
        assertTrue(top(activity) instanceof AboutFragment);
        View about = top(activity).getView();
        // The expected version comes from the installed package, so the check stays valid when the
        // version changes; the screen adds a "V" in front.
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.versionName)).getText().toString());
        click(about.findViewById(R.id.privacy_policy_text));
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // About is closed before Settings opens, which is why Settings is then the only window.
        click(about.findViewById(R.id.back));

        menu(activity, "Settings");
        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof SettingsFragment);
    }

    @Test
    public void backClosesThePopupFirstThenPopsWindowsDownToTheFirst() {
        ActivityController<BatteryActivity> controller = launch();
        BatteryActivity activity = controller.get();
        ViewGroup popups = activity.findViewById(R.id.popup_layer);
        click(activity.findViewById(R.id.menu));
        // The menu is the first child of the popup layer while it is open.
        assertTrue(popups.getChildAt(0) instanceof UIMenuPopup);
        click(text(popups, "About"));
        // The notification opens a second window over About, giving two windows to pop.
        notification(controller, Constant.AUTO_OPTMIZE);
        assertEquals(2, windows(activity));
        // A null listener is enough here, since the sheet is only dismissed by back.
        activity.getRootView().showActionSheet(new UIActionPopup(activity, new String[]{"Share"}, null));
        assertEquals(View.VISIBLE, popups.getVisibility());

        // The first back goes to the popup alone: it hides the layer and leaves both windows open.
        back(activity);
        assertEquals(View.GONE, popups.getVisibility());
        assertEquals(2, windows(activity));
        // The second back pops the window the notification opened, and About is left on top.
        back(activity);
        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof AboutFragment);
        // A third back leaves the last window open, so back never pops below the first window.
        back(activity);
        assertEquals(1, windows(activity));
    }

    @Test
    public void swipeFromTheLeftEdgePopsTheWindowOnTop() {
        ActivityController<BatteryActivity> controller = launch();
        BatteryActivity activity = controller.get();
        menu(activity, "About");
        notification(controller, Constant.AUTO_OPTMIZE);
        assertEquals(2, windows(activity));

        long down = SystemClock.uptimeMillis();
        // The gesture starts 2 px from the left edge and moves right through 30, 80, 160 and 260
        // px at a fixed y of 300. Every event shares the same down time and comes 10 ms after the
        // one before.
        float[] xs = {2, 30, 80, 160, 260};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, xs[i], 300, 0));
        }
        // The finger lifts at x 260, 50 ms after touching down, which ends the drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 260, 300, 0));
        // The release settles the window as it is drawn, frame by frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Sixty frames at 16 ms each give about 960 ms of drawing and idling for the window to
        // slide out.
        for (int frame = 0; frame < 60; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            idle(16);
        }

        // Only the window on top is removed; About remains.
        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof AboutFragment);
    }

    @Test
    public void actionSheetActionReachesItsListener() {
        BatteryActivity activity = launch().get();
        final List<Integer> chosen = new ArrayList<>();
        // The listener records the index of each action tapped, or -1 when the sheet is cancelled.
        activity.getRootView().showActionSheet(new UIActionPopup(activity, new String[]{"Share", "Delete"},
                new UIActionPopup.OnActionListener() {
                    @Override
                    public void onAction(int action) {
                        chosen.add(action);
                    }

                    @Override
                    public void onCancel() {
                        chosen.add(-1);
                    }
                }));
        ViewGroup popups = activity.findViewById(R.id.popup_layer);

        click(text(popups, "Delete"));

        // "Delete" is the second label, so its index is 1. The list holds no -1, which means
        // onCancel was not called as well.
        assertEquals(Arrays.asList(1), chosen);
        // Choosing an action also hides the popup layer.
        assertEquals(View.GONE, popups.getVisibility());
    }

    @Test
    public void aWindowOpenedWhileTheTopOneSlidesOutStaysOnTop() {
        BatteryActivity activity = launch().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // The Charge tab opens its content as a window, which top reads back as ChargeFragment.
        click(tabs.getChildAt(1));
        assertTrue(top(activity) instanceof ChargeFragment);

        // No idle follows this click, so the Charge window is still sliding out when the Rank tab
        // is clicked.
        top(activity).getView().findViewById(R.id.back).performClick();
        tabs.getChildAt(2).performClick();
        idle(1000);

        // After both steps settle, only one window is left, and it is Rank, not the window that
        // was closing.
        assertEquals(1, windows(activity));
        assertTrue(top(activity) instanceof RankFragment);
    }

    @Test
    public void alertButtonsSetLaterReachTheirListeners() {
        final List<String> clicked = new ArrayList<>();
        // The buttons are set after the alert is built, and each lambda records its own label.
        UIAlertPopup alert = new UIAlertPopup(launch().get()).setTitle("Clean").setMessage("Clean now?")
                .setPositive("OK", v -> clicked.add("OK")).setNegative("Cancel", v -> clicked.add("Cancel"));

        click(text(alert, "OK"));
        click(text(alert, "Cancel"));

        // Both listeners fire, in tap order, so the OK tap leaves the Cancel button working.
        assertEquals(Arrays.asList("OK", "Cancel"), clicked);
    }
}
