package com.zenlanor.batterymaster.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The app's activities are support FragmentActivities, so their windows use the support
 * FragmentManager.
 */
public class BaseActivity extends FragmentActivity {
}
