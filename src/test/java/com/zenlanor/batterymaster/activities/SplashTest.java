/*
 * Tests of the splash that the first launch starts on top of home. The start button opens home and
 * asks the launcher once for the save-power shortcut. A cleared checkbox sends no shortcut
 * request, and the privacy link opens the policy screen, which back closes. splash() builds the
 * splash from the intent home started, and shortcutsRequested keeps only the install-shortcut
 * broadcasts.
 */
package com.zenlanor.batterymaster.activities;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

    /**
     * The splash that the first launch starts on top of home.
     */
    private ActivityController<SplashActivity> splash() {
        BatteryActivity home = launch().get();
        // The splash is built from the intent that home actually started, so it sees the same
        // extras a real launch would.
        return Robolectric.buildActivity(SplashActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private List<Intent> shortcutsRequested() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf((Application) app()).getBroadcastIntents()) {
            // Other broadcasts are ignored; only install-shortcut requests are counted.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }

    @Test
    public void startOpensHomeAndCreatesTheSavePowerShortcutOnce() {
        ActivityController<SplashActivity> splash = splash();

        splash.get().findViewById(R.id.startButton).performClick();
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Counting after the splash is destroyed also catches any request sent while it closes,
        // not only the one sent by the tap.
        splash.pause().stop().destroy();

        List<Intent> shortcuts = shortcutsRequested();
        // Exactly one request is made, so no extra one is sent when the splash closes.
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens OneKeySavePowerActivity.
        assertEquals(OneKeySavePowerActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void clearedCheckboxCreatesNoShortcut() {
        ActivityController<SplashActivity> splash = splash();

        // The box starts checked, as the first test shows, so one tap clears it.
        splash.get().findViewById(R.id.shortcut_checkbox).performClick();
        splash.get().findViewById(R.id.startButton).performClick();
        splash.pause().stop().destroy();

        assertEquals(0, shortcutsRequested().size());
    }

    @Test
    public void privacyLinkOpensThePolicyAndBackClosesIt() {
        ActivityController<SplashActivity> splash = splash();

        splash.get().findViewById(R.id.privacy_policy_text).performClick();
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.policy_content);
        assertTrue(text.isShown());
        assertEquals(app().getString(R.string.privacy_policy_content), text.getText().toString());
        // Both the key going down and its release are sent: the policy screen finishes on back,
        // whereas HomeTestCase sends only the down event.
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(policy.isFinishing());
    }
}
