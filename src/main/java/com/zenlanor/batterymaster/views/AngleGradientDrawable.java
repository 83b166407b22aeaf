package com.zenlanor.batterymaster.views;

import android.graphics.drawable.GradientDrawable;

/**
 * A linear gradient from the top-left corner to the bottom-right one; setColors sets its colours.
 */
public class AngleGradientDrawable extends GradientDrawable {

    public AngleGradientDrawable() {
        super(Orientation.TL_BR, null);
    }
}
