/*
 * Checks the rank tab, which lists running apps by the CPU time their processes have used, each
 * with a share of the total. rank() makes two processes: the test JVM itself, standing for the
 * game as the heavy user, and a short shell loop for the phone app, which is marked as a system
 * app. It then waits until both rows are drawn. Ordinary apps get a Stop button and system apps a
 * Check button, and both buttons open the system's app-details screen for their package.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.batterymaster.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankTest extends ScreenTestCase {

    /**
     * Joins the app name with the button label, for example "game Stop", so one assertion checks
     * both the row order and the kind of button.
     */
    private static String row(ListView list, int index) {
        View row = list.getChildAt(index);
        return text(row, R.id.appName) + " " + text(row, R.id.stop_btn);
    }

    private String detailsOpenedFor(View button) {
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", intent.getComponent().getClassName());
        // The intent data is a package URI, so its scheme-specific part is the bare package name.
        return intent.getData().getSchemeSpecificPart();
    }

    /** The game has used far more CPU time than the phone app. */
    private ListView rank() throws Exception {
        runProcess(true, "com.android.phone", lightProcess());
        runProcess(false, "com.example.game", ProcessHandle.current().pid());
        ListView list = homeTab(2).findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void appsAreListedHeaviestFirstAndStopOpensTheAppDetails() throws Exception {
        ListView list = rank();

        assertEquals("game Stop", row(list, 0));
        assertEquals("phone Check", row(list, 1));
        double game = Double.parseDouble(text(list.getChildAt(0), R.id.txtProgress).replace("%", ""));
        double phone = Double.parseDouble(text(list.getChildAt(1), R.id.txtProgress).replace("%", ""));
        // The 0.011 tolerance lets the two shown percentages, each possibly rounded, miss 100
        // slightly.
        assertEquals(100, game + phone, 0.011);
        assertEquals("com.example.game", detailsOpenedFor(list.getChildAt(0).findViewById(R.id.stop_btn)));
    }

    @Test
    public void hidingSystemAppsRemovesThemUntilClearedAndCheckOpensTheirDetails() throws Exception {
        ListView list = rank();
        View screen = top();

        screen.findViewById(R.id.system_check).performClick();
        idle(100);
        assertEquals(1, list.getChildCount());
        assertEquals("game Stop", row(list, 0));

        screen.findViewById(R.id.hide_tip).performClick();
        idle(100);
        assertEquals(2, list.getChildCount());
        assertEquals("phone Check", row(list, 1));
        assertEquals("com.android.phone", detailsOpenedFor(list.getChildAt(1).findViewById(R.id.stop_btn)));
    }
}
