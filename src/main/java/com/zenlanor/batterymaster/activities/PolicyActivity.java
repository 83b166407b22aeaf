package com.zenlanor.batterymaster.activities;

import android.os.Bundle;

import com.zenlanor.batterymaster.R;

/**
 * Shows the privacy policy bundled with the app; back closes it.
 */
public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
