/*
 * Tests of the Charge tab. From the battery level, the charger and the charging status, it shows
 * the level, the time to full or the time left, and the stage of ChargeTipView. The tests walk the
 * stages up to full charge, stop the turning animation when the screen closes, and check the
 * brightness of the drawn sweep. chargeTab launches home, opens tab 1 and keeps the controller so
 * a test can close the screen later.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.view.View;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.views.ChargeTipView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChargeTest extends ScreenTestCase {
    /**
     * The controller is kept so that one test can pause, stop and destroy the screen it opened.
     */
    private ActivityController<BatteryActivity> controller;

    private View chargeTab() {
        controller = launch();
        activity = controller.get();
        activity.getRootView().getTabLayout().getChildAt(1).performClick();
        idle(500);
        return activity.getSupportFragmentManager().findFragmentByTag("Charge").getView();
    }

    private static int stage(View screen) {
        return ((ChargeTipView) screen.findViewById(R.id.chargeProgressView)).getState();
    }

    private static String time(View screen) {
        // The hours and an "h" are added only when hour_num is visible, so 24 minutes read "24m"
        // and 3 h 27 min read "03h27m".
        return (screen.findViewById(R.id.hour_num).getVisibility() == View.VISIBLE ? text(screen, R.id.hour_num) + "h" : "")
                + text(screen, R.id.minute_num) + "m";
    }

    @Test
    public void chargingOnAcShowsLevelTimeToFullAndSpeedStage() {
        // At 40% on AC, the time to full is 24 minutes and the stage is speed.
        battery(40, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        View screen = chargeTab();

        assertEquals("40%", text(screen, R.id.battery_level));
        assertEquals("Time until fully charged", text(screen, R.id.remain_time));
        assertEquals("24m", time(screen));
        assertEquals(ChargeTipView.STATE_SPEED, stage(screen));
    }

    @Test
    public void stagesFollowTheLevelUntilFullAndUnpluggedShowsTimeLeft() {
        // The trickle stage plays the notification sound, which this device has.
        DataSource sound = DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The sound is registered with a 500 ms duration and no preparation delay, so the player
        // can play it.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(500, 0));
        // At 90% on USB, the time to full is 12 minutes and the stage is continuous.
        battery(90, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        View screen = chargeTab();
        assertEquals("12m", time(screen));
        assertEquals(ChargeTipView.STATE_CONTINUOUS, stage(screen));

        battery(99, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        // Going through 99 to 100 reaches the trickle stage; the full stage comes only later.
        battery(100, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(ChargeTipView.STATE_TRICKLE, stage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remain_time).getVisibility());
        assertEquals("Trickle charging tops up the last percent", text(screen, R.id.remain_time));
        // During trickle, the full-battery sign stays hidden and the trickle message shows
        // instead.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.full_battery).getVisibility());

        // Later broadcasts at 100% don't restart the ten-minute wait.
        idle(6 * 60 * 1000);
        battery(100, 310, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        // Six minutes plus four minutes make ten from the first 100% broadcast. Had the 310
        // broadcast restarted the wait, the full stage would still be four minutes away.
        idle(4 * 60 * 1000);
        assertEquals(ChargeTipView.STATE_FULL, stage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.full_battery).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.remain_time).getVisibility());

        // Unplugging at 60% switches the text to the time left, 03h27m, and clears the stage to
        // none.
        battery(60, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("60%", text(screen, R.id.battery_level));
        assertEquals("Battery time remaining", text(screen, R.id.remain_time));
        assertEquals("03h27m", time(screen));
        assertEquals(ChargeTipView.STATE_NONE, stage(screen));
    }

    @Test
    public void theTurningStageStopsWhenTheScreenIsClosed() throws Exception {
        battery(40, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        ChargeTipView stages = chargeTab().findViewById(R.id.chargeProgressView);
        // Robolectric plays an endless animator twice only, so the stage is set again as the
        // screen does, and the screen is closed while its arc turns.
        stages.setState(ChargeTipView.STATE_SPEED);
        // mAnimator is private and is read by reflection, so renaming that field breaks this test.
        Field field = ChargeTipView.class.getDeclaredField("mAnimator");
        field.setAccessible(true);
        ValueAnimator turning = (ValueAnimator) field.get(stages);
        assertTrue(turning.isStarted());

        controller.pause().stop().destroy();

        // Destroying the screen must stop the animator, so it does not keep running after its view
        // is gone.
        assertFalse(turning.isStarted());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChargingSweepGrowsBrighterToTheRight() {
        battery(80, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        View battery = chargeTab().findViewById(R.id.battery);
        // The bitmap takes the size of the laid-out view, so the view must already have a width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));

        int y = battery.getHeight() / 2;
        // Two points on the middle row are compared, at one eighth and at one half of the width:
        // the one further right must be more opaque.
        int tail = bitmap.getPixel(battery.getWidth() / 8, y);
        int middle = bitmap.getPixel(battery.getWidth() / 2, y);
        assertTrue(Color.alpha(middle) > Color.alpha(tail));
    }
}
