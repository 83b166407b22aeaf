/*
 * Base fragment that keeps a window tag string set by subclasses and gives typed access to the
 * hosting BatteryActivity.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zenlanor.batterymaster.activities.BatteryActivity;

public class UIBaseFragment extends BaseFragment {

    private static final String TAG = "UIBaseFragment";
    private String mWindowTag;

    protected void setWindowTag(String tag) {
        mWindowTag = tag;
    }

    /**
     * Returns null when the fragment is detached or hosted by any other activity, so callers must
     * handle null.
     */
    @Nullable
    protected BatteryActivity getBatteryActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BatteryActivity) {
            return (BatteryActivity) activity;
        }
        return null;
    }

    public String getWindowTag() {
        return mWindowTag;
    }
}
