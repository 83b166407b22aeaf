/*
 * A RelativeLayout subclass that adds no behaviour of its own: each of its three constructors
 * calls an empty init hook, and the addView override hands every insertion straight to
 * RelativeLayout.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FragmentRootView extends RelativeLayout {

    public FragmentRootView(Context context) {
        super(context);
        init(context);
    }

    public FragmentRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FragmentRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("unused")
    private void init(Context context) {
    }

    /**
     * ViewGroup's shorter addView overloads end up in this three-argument form, so this override
     * sees every child insertion; it currently forwards child, index and params unchanged.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
