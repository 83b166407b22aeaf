package com.zenlanor.batterymaster.activities.fragments;

import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.view.View;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.views.ChargeTipView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;

public class ChargeTest extends ScreenTestCase {

    private View chargeTab() {
        activity = launch().get();
        activity.getRootView().getTabLayout().getChildAt(1).performClick();
        idle(500);
        return activity.getSupportFragmentManager().findFragmentByTag("Charge").getView();
    }

    private static int stage(View screen) {
        return ((ChargeTipView) screen.findViewById(R.id.chargeProgressView)).getState();
    }

    private static String time(View screen) {
        return (screen.findViewById(R.id.hour_num).getVisibility() == View.VISIBLE ? text(screen, R.id.hour_num) + "h" : "")
                + text(screen, R.id.minute_num) + "m";
    }

    @Test
    public void chargingOnAcShowsLevelTimeToFullAndSpeedStage() {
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
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(500, 0));
        battery(90, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        View screen = chargeTab();
        assertEquals("12m", time(screen));
        assertEquals(ChargeTipView.STATE_CONTINUOUS, stage(screen));

        battery(99, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        battery(100, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(ChargeTipView.STATE_TRICKLE, stage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remain_time).getVisibility());
        assertEquals("Trickle charging tops up the last percent", text(screen, R.id.remain_time));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.full_battery).getVisibility());

        // Later broadcasts at 100% don't restart the ten-minute wait.
        idle(6 * 60 * 1000);
        battery(100, 310, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        idle(4 * 60 * 1000);
        assertEquals(ChargeTipView.STATE_FULL, stage(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.full_battery).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.remain_time).getVisibility());

        battery(60, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("60%", text(screen, R.id.battery_level));
        assertEquals("Battery time remaining", text(screen, R.id.remain_time));
        assertEquals("03h27m", time(screen));
        assertEquals(ChargeTipView.STATE_NONE, stage(screen));
    }
}
