/*
 * Click handler that turns on the charge-master setting in SettingPreference, then has the owning
 * OptimizeFragment hide its charge-master guide and move the result guide down.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.view.View;

import com.zenlanor.batterymaster.preference.SettingPreference;

class ChargeMasterClickListener implements View.OnClickListener {
    final OptimizeFragment fragment;

    ChargeMasterClickListener(final OptimizeFragment optimizeFragment) {
        fragment = optimizeFragment;
    }

    @Override
    public void onClick(final View view) {
        SettingPreference.getInstance().setChargeMasterEnabled(true);
        fragment.hideChargeMasterGuide();
    }
}
