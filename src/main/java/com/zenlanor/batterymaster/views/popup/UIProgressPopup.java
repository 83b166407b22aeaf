/*
 * A ViewGroup that adds no children itself, measures any added children against its own spec and
 * takes the size that View's default measuring gives.
 */
package com.zenlanor.batterymaster.views.popup;

import android.content.Context;
import android.view.ViewGroup;

public class UIProgressPopup extends ViewGroup {

    public UIProgressPopup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }
}
