/*
 * Shifts a fragment's content below the status bar by setting its top padding to the status bar
 * height on KitKat and later, keeping the left, right and bottom paddings it already had.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.batterymaster.utils.Utilities;

/**
 * Base fragment that pads its view below the status bar.
 */

public class NavigationBaseFragment extends UIBaseFragment {
    /**
     * Final, so subclasses cannot skip the padding step; clipping to padding stops children from
     * drawing into the top padding under the status bar.
     */
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(view.getPaddingLeft(), Utilities.getStatusBarHeight(getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());

            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(true);
            }
        }
    }
}
