/*
 * Builds the about page: onCreateView inflates fragment_about and passes it to initView, which
 * wires both click handlers and fills the version label before the view is returned. A tap on the
 * policy text first logs a tracker event and then opens PolicyActivity through startPolicy.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.PolicyActivity;
import com.zenlanor.batterymaster.utils.Tracker;
import com.zenlanor.batterymaster.utils.Utilities;

/**
 * Screen showing the app version and a privacy policy link; back calls popWindow(true) on
 * getBatteryActivity().getRootView().
 */
public class AboutFragment extends NavigationBaseFragment {
    private ImageButton mBack;
    private TextView mPrivacyPolicy;
    private TextView mVersionName;

    /**
     * Each lookup assumes its id exists in fragment_about; a missing id gives null and fails on
     * the very next call.
     */
    private void initView(View view) {
        mBack = (ImageButton) view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBatteryActivity().getRootView().popWindow(true);
            }
        });
        mPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy_text);
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.DefaultTracker.trackEvent("about_page",
                        "click", "about_click_privacy_policy");
                //Start privacy policy activity
                startPolicy();
            }
        });
        mVersionName = (TextView) view.findViewById(R.id.versionName);
        // The label is the letter V joined to whatever Utilities.getVersionName returns, so a
        // version name of 2.1 shows as V2.1.
        mVersionName.setText("V"+ Utilities.getVersionName());
    }

    private void startPolicy() {
        // The intent is built on the application context rather than the hosting activity.
        Intent intent = new Intent(CBMasterApplication.getInstance(), PolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Passing 0, 0 turns off the enter and exit animations for the policy screen; the step is
        // skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initView(view);
        return view;
    }
}
