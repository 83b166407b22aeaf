/*
 * A ScrollView that reports each scroll-position change to at most one listener. onScrollChanged
 * lets ScrollView handle the change first, then hands the new and previous offsets to whatever
 * listener setOnScrollListener stored; with none set it behaves like a plain ScrollView.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {

    /**
     * Only one listener is held; a later setOnScrollListener call replaces it, and null switches
     * reporting off.
     */
    private OnScrollListener mOnScrollListener;

    public HomeScrollView(Context context) {
        super(context);
        init();
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public interface OnScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets in pixels, oldl and oldt the
         * previous ones.
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
