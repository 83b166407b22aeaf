/*
 * Horizontal tab bar. addTab creates a TabView child for each icon and text and records a TabInfo
 * at the same index, so a child's index locates its TabInfo. Every child is measured at one third
 * of the bar's width and its full height, then laid out left to right. Colours come from one
 * ColorStateList, resolved for the selected and normal states and pushed to every TabView. A click
 * or setSelectIndex marks a child selected and reports its index and TabInfo to the listener.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.batterymaster.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends ViewGroup {
    /**
     * Kept parallel to the child views: entry i describes child i.
     */
    private List<TabInfo>    tabs               = new ArrayList<TabInfo>(3);
    /**
     * State sets used only to look up the two colours from the ColorStateList.
     */
    private int[]            selectState        = new int[] { android.R.attr.state_selected,
            android.R.attr.state_enabled };
    private int[]            normalState        = new int[] { android.R.attr.state_enabled };
    private int              mInnerPadding;
    private ColorStateList   mColorStateList;
    private int              mTabColorId;
    private int              mNormalColor;
    private int              mSelectColor;
    private int              mIconSize;
    /**
     * -1 means no tab has been selected yet.
     */
    private int              mSelectIndex       = -1;
    private OnTabSelectedListener mOnTabSelectedListener;

    public TabLayout(Context context) {
        super(context);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs,
                defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInnerPadding = getResources().getDimensionPixelOffset(R.dimen.tab_space);
        mTabColorId = R.color.tab_color;
        mIconSize = getResources().getDimensionPixelSize(R.dimen.tab_icon_width);
        mColorStateList = getResources().getColorStateList(mTabColorId);
        // Black and red are the fallbacks if the list has no colour for the given state.
        mSelectColor = mColorStateList.getColorForState(selectState, Color.BLACK);
        mNormalColor = mColorStateList.getColorForState(normalState, Color.RED);
    }

    public void addTab(@DrawableRes int iconId, String text) {
        // mutate gives this tab its own drawable state, so tinting it does not change other users
        // of the same resource.
        Drawable drawable = getResources().getDrawable(iconId).mutate();
        tabs.add(new TabInfo(drawable, text));
        TabView tabView = new TabView(getContext());
        tabView.setTopDrawable(drawable);
        tabView.setText(text);
        tabView.setTopPadding(mInnerPadding);
        tabView.setTextColor(mColorStateList);
        tabView.setSelectColor(mSelectColor);
        tabView.setTintColor(mNormalColor);
        tabView.setIconWidth(mIconSize);
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection on every child before selecting the clicked one, so at most
                // one tab stays selected after a click.
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    getChildAt(i).setSelected(false);
                }
                v.setSelected(true);
                final int index = indexOfChild(v);
                // The index is recorded and reported only while a listener is set.
                if (index >= 0 && index < tabs.size()) {
                    if(mOnTabSelectedListener != null){
                        mSelectIndex = index;
                        mOnTabSelectedListener.onSelect(index, tabs.get(index));
                    }
                }
            }
        });
        addView(tabView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != GONE) {
                childAt.layout(startX, startY, startX + childAt.getMeasuredWidth(),
                        startY + childAt.getMeasuredHeight());
                // Each tab starts at the previous tab's right edge; with a 900 px bar the three
                // tabs sit at x 0, 300 and 600 after the left padding.
                startX += childAt.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always one third of the width, whatever the number of tabs; a 1000 px bar gives each tab
        // 333 px.
        measureChildren(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 3, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Stores the size and pushes it to every existing TabView.
     */
    public void setIconWidth(int width) {
        mIconSize = width;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabView tabView = (TabView) getChildAt(i);
            tabView.setIconWidth(width);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    /**
     * Out-of-range indexes are ignored; unlike a click, the selected state of other tabs is left
     * as it is.
     */
    public void setSelectIndex(int index) {
        if (index >= 0 && index < getChildCount()) {
            mSelectIndex = index;
            getChildAt(mSelectIndex).setSelected(true);
            if (mOnTabSelectedListener != null) {
                mOnTabSelectedListener.onSelect(mSelectIndex, tabs.get(mSelectIndex));
            }
        }
    }

    /**
     * The same colour id is a no-op; otherwise both colours are re-resolved and reapplied to every
     * tab.
     */
    public void setTabColor(@ColorRes int colorId) {
        if (mTabColorId != colorId)
        {
            mTabColorId = colorId;
            mColorStateList = getResources().getColorStateList(mTabColorId);
            mSelectColor = mColorStateList.getColorForState(selectState, Color.BLACK);
            mNormalColor = mColorStateList.getColorForState(normalState, Color.RED);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                TabView tabView = (TabView) getChildAt(i);
                tabView.setTextColor(mColorStateList);
                tabView.setTintColor(mNormalColor);
                tabView.setSelectColor(mSelectColor);
            }
        }
    }

    /**
     * Receives the position and the TabInfo at that position.
     */
    public static interface OnTabSelectedListener {
        void onSelect(int position, TabInfo info);
    }

    /**
     * Holds the same mutated drawable that was handed to the tab's TabView.
     */
    public static class TabInfo {
        Drawable icon;
        String   text;

        TabInfo(Drawable icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
