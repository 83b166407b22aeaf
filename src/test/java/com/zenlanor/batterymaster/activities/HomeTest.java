/*
 * Robolectric tests of the home screen in BatteryActivity. Each test sets a battery state and
 * sometimes the apps running, then launches home. The checks cover the battery circle, the
 * power-issue count, the cards that open the remaining-time list and rapid cool, a cool-down
 * notification, the charge-master guide, and a closed home that must stop following battery
 * updates. Taps, the open windows and the window on top are read through the HomeTestCase helpers.
 */
package com.zenlanor.batterymaster.activities;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.RapidCoolFragment;
import com.zenlanor.batterymaster.activities.fragments.RemainingTimeFragment;
import com.zenlanor.batterymaster.dialog.ChargeMasterGuideDialog;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BatteryUtil;
import com.zenlanor.batterymaster.utils.Constant;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends HomeTestCase {

    /**
     * The texts a custom-drawn view draws.
     */
    private static List<String> drawnTexts(View view) {
        // The list is filled from inside the anonymous Canvas, so it is declared final for the
        // callback to reach it.
        final List<String> texts = new ArrayList<>();
        // The Canvas records each string passed to drawText(String, float, float, Paint) in draw
        // order and draws nothing. Other drawText overloads and all other canvas calls fall
        // through to the base Canvas and are not recorded.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void circleTimeAndIssueCountFollowTheBatteryAndTheAppsRunning() throws Exception {
        // The temperature is given in tenths of a degree: 315 shows as "31.5℃" below.
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Only the two apps passed with false are counted: the assertion waits for "2 power issues
        // found", so the one app passed with true adds nothing.
        runApps(false, "com.example.mail", "com.example.game");
        runApps(true, "com.android.phone");
        BatteryActivity activity = launch().get();

        final TextView issues = activity.findViewById(R.id.power_issues);
        // The count appears some time after launch, so the test waits for the exact text instead
        // of reading it at once.
        waitFor(() -> issues.getText().toString().equals("2 power issues found"));
        // The circle is drawn, not laid out as text views, so its level, the percent sign and the
        // temperature are read back in the order they are drawn.
        assertEquals(Arrays.asList("50", "%", "31.5℃"), drawnTexts(activity.findViewById(R.id.circle)));
        TextView time = activity.findViewById(R.id.remaining_time);
        // The expected text comes from the same BatteryUtil calls for level 50, so the test checks
        // that the screen uses them, not the numbers they give.
        assertEquals(BatteryUtil.seconds2HourMinute(BatteryUtil.getBatteryRemainingTime(50)), time.getText().toString());
    }

    @Test
    public void cardsOpenTheRemainingTimeListAndRapidCool() {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        BatteryActivity activity = launch().get();
        ViewGroup cards = activity.findViewById(R.id.home_cardlist);

        click(cards.getChildAt(0));
        assertTrue(top(activity) instanceof RemainingTimeFragment);
        ListView list = top(activity).getView().findViewById(R.id.remaining_list);
        // The list shows 8 rows, with standby first.
        assertEquals(8, list.getCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(app().getString(R.string.standby), ((TextView) row.findViewById(R.id.name)).getText().toString());
        String standby = ((TextView) row.findViewById(R.id.remaining_time)).getText().toString();
        // Standby time must use two-digit hours and minutes, for example "05h12m", and must not be
        // zero at 50%.
        assertTrue(standby, standby.matches("\\d\\dh\\d\\dm") && !standby.equals("00h00m"));

        click(top(activity).getView().findViewById(R.id.back));
        // Back on the remaining-time window closes it, leaving no window open before rapid cool is
        // tried.
        assertEquals(0, windows(activity));
        click(activity.findViewById(R.id.cooling));
        assertTrue(top(activity) instanceof RapidCoolFragment);
        // isShown needs the fragment's view and every ancestor to be visible, so this proves the
        // window really appears.
        assertTrue(top(activity).getView().isShown());
    }

    @Test
    public void coolDownNotificationBringsTheAppToRapidCool() {
        ActivityController<BatteryActivity> controller = launch();

        // The cool-down extra arrives while home already runs, not as a fresh launch.
        notification(controller, Constant.AUTO_COOL_DOWN);

        // Exactly one window opens, and it is rapid cool.
        assertEquals(1, windows(controller.get()));
        assertTrue(top(controller.get()) instanceof RapidCoolFragment);
    }

    @Test
    public void chargeMasterGuideEnablesChargeMasterAndTheIconStaysHidden() {
        BatteryActivity activity = launch().get();
        View icon = activity.findViewById(R.id.charge_master_guide);
        assertEquals(View.VISIBLE, icon.getVisibility());

        click(icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChargeMasterGuideDialog);
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.charge_master_guide_enable));

        assertFalse(dialog.isShowing());
        assertTrue(SettingPreference.getInstance().getChargeMasterEnabled());
        assertEquals(View.GONE, icon.getVisibility());
        // A second launch reads the stored setting, so the icon stays hidden across launches, not
        // only in the activity that was tapped.
        assertEquals(View.GONE, launch().get().findViewById(R.id.charge_master_guide).getVisibility());
    }

    @Test
    public void theCoolingCardOfAClosedHomeNoLongerFollowsTheBattery() {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        ActivityController<BatteryActivity> controller = launch();
        ViewGroup cards = controller.get().findViewById(R.id.home_cardlist);
        // The second card is the cooling card, and it shows the launch temperature of 31.5℃.
        TextView temperature = cards.getChildAt(1).findViewById(R.id.temperature);
        assertEquals("31.5℃", temperature.getText().toString());

        controller.pause().stop().destroy();
        // This update would read 40.2℃ if the destroyed home still listened.
        battery(49, 402, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);

        // The text is unchanged, so the destroyed screen no longer takes battery updates.
        assertEquals("31.5℃", temperature.getText().toString());
    }
}
