/*
 * Runs the first-launch welcome screen, which has a start button, a privacy policy link and a
 * checkbox for the save-power home-screen shortcut. The checkbox sets a flag that is checked
 * whenever the user leaves the screen by the start button, by back, or when the screen is
 * destroyed. Leaving with the flag on installs the shortcut. A stored preference marks the
 * shortcut as created, so later calls do nothing.
 */
package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;
import com.zenlanor.batterymaster.utils.Tracker;

public class SplashActivity extends BaseActivity {
    private Button mStartButton;
    private TextView mPrivacyTextView;
    private ImageView mShortcutCheckbox;
    /**
     * Starts as true and flips each time the checkbox is tapped. Every exit path reads it.
     */
    private boolean mShouldCreateShortcut = true;

    /**
     * Several exit paths call this, but once the preference is set the broadcast is not sent
     * again.
     */
    private void createSavePowerShortcut() {
        if (!SharedPreferencesUtils.getInstance().getSavePowerShortcutCreated()) {
            OneKeySavePowerActivity.createShortcut(this);
            SharedPreferencesUtils.getInstance().setSavePowerShortcutCreated(true);
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, BatteryActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the policy page on top of this screen with no transition animation; the splash stays
     * open underneath.
     */
    private void startPolicy() {
        Intent policyIntent = new Intent(CBMasterApplication.getInstance(), PolicyActivity.class);
        policyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(policyIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The shortcut is created before the default back handling closes the screen.
        if (mShouldCreateShortcut) {
            createSavePowerShortcut();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mStartButton = (Button) findViewById(R.id.startButton);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
                finish();
                overridePendingTransition(0, 0);
                if (mShouldCreateShortcut) {
                    createSavePowerShortcut();
                }

            }
        });

        mPrivacyTextView = (TextView) findViewById(R.id.privacy_policy_text);
        mPrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.DefaultTracker.trackEvent("first_launch_page",
                        "click", "first_click_privacy_policy");

                startPolicy();
            }
        });

        mShortcutCheckbox = (ImageView) findViewById(R.id.shortcut_checkbox);
        mShortcutCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, swaps the checkbox image to match, and stores the new value as
                // the auto-create setting.
                mShouldCreateShortcut = !mShouldCreateShortcut;
                if (mShouldCreateShortcut) {
                    mShortcutCheckbox.setImageResource(R.drawable.checkbox_choose);
                } else {
                    mShortcutCheckbox.setImageResource(R.drawable.checkbox_unchoose);
                }

                SharedPreferencesUtils.getInstance().setAutoCreateSavePowerShortcutEnabled(mShouldCreateShortcut);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction repeats the check, which covers any way of leaving the screen. After the
        // start button has already created the shortcut, the preference turns this call into a
        // no-op.
        if (mShouldCreateShortcut) {
            createSavePowerShortcut();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
