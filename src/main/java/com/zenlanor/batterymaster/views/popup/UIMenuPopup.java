/*
 * Shows a vertical menu of left-aligned buttons, each with an optional icon, inside a popup from
 * ActivityRootView.UIPopUp. setMenus reads sizes and colors from resources before it builds the
 * buttons. onMeasure sizes the popup to the widest button and the sum of the button heights, and
 * onLayout stacks the buttons from the top. drawChild draws a light gray line near the bottom of
 * every item, and a click dismisses the popup and passes the item's index to the listener.
 */
package com.zenlanor.batterymaster.views.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.views.ActivityRootView;

public class UIMenuPopup extends ActivityRootView.UIPopUp implements View.OnClickListener {

    private OnMenuListener mOnMenuListener;

    /**
     * Item height in pixels; this, the text color and the pixel text size are set in setMenus
     * before the buttons that copy them are made.
     */
    private int mMenuHeight;

    private int mMenuColor;

    private int mMenuTextSize;

    /**
     * Separator paint: it keeps its default fill style, which drawLine ignores, and gets its color
     * in setMenus.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UIMenuPopup(@NonNull Context context, @Nullable int[] icons,
                       @NonNull String[] actions, @NonNull OnMenuListener onMenuListener) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setMenus(icons, actions, onMenuListener);
    }

    public UIMenuPopup(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates one button per title in order, so child index i matches titles[i]; an empty titles
     * array adds nothing.
     */
    private void addMenuButtons(@Nullable int[] icons, @NonNull String[] titles) {
        if (titles.length == 0) {
            return;
        }

        for (int i = 0; i < titles.length; i++) {
            Button button = new Button(getContext());
            button.setBackgroundResource(0);
            button.setText(titles[i]);
            // icons may be null or shorter than titles, and items past its end get text only. With
            // three titles and two icons, the third button has no icon.
            if (icons != null && icons.length > i) {
                button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icons[i]), null, null, null);
                button.setCompoundDrawablePadding(DimenUtils.dp2px(9));
            }

            button.setTextColor(mMenuColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTextSize);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The 9dp left and 30dp right padding widen each button's measured width, which
            // onMeasure then uses as the popup width.
            button.setPadding(DimenUtils.dp2px(9), 0, DimenUtils.dp2px(30), 0);
            button.setAllCaps(false);
            button.setOnClickListener(this);
            addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMenuHeight));
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The line is drawn 1dp above each child's bottom, across the popup's full width, so the
        // last item gets one too.
        boolean draw = super.drawChild(canvas, child, drawingTime);
        canvas.drawLine(0, child.getBottom() - DimenUtils.dp2px(1), getMeasuredWidth(), child.getBottom() - DimenUtils.dp2px(1), mPaint);
        return draw;
    }

    @Override
    public void onClick(View v) {
        dismiss();

        if (null != mOnMenuListener) {
            int index = indexOfChild(v);
            // Only menu buttons are children, so the index is the tapped title's position in the
            // array given to setMenus.
            mOnMenuListener.onMenu(index);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks visible children from y 0 with no gaps, using each child's own measured width
        // rather than the popup's width.
        int childCount = getChildCount();
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                child.layout(0, top,
                        child.getMeasuredWidth() + 0,
                        top + child.getMeasuredHeight());

                top += child.getMeasuredHeight();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Width is the widest visible child and height is the sum of their heights: two items 120
        // and 160 px wide, each 44 px tall, give 160 by 88.
        int width = 0;
        int height = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width = Math.max(width, child.getMeasuredWidth());
                height += child.getMeasuredHeight();
            }
        }

        setMeasuredDimension(width, height);
    }

    public void setMenus(@Nullable int[] icons, @NonNull String[] menus, @NonNull OnMenuListener onMenuListener) {
        mOnMenuListener = onMenuListener;
        mMenuHeight = getResources().getDimensionPixelOffset(R.dimen.popup_menu_height);
        mMenuTextSize = getResources().getDimensionPixelOffset(R.dimen.popup_menu_text_size);
        mMenuColor = getResources().getColor(R.color.menu_text_color);
        setBackgroundResource(R.color.white);
        addMenuButtons(icons, menus);
        // Only this group's onDraw is skipped; drawChild still runs for each child.
        setWillNotDraw(true);
        mPaint.setColor(Color.parseColor("#dddddd"));
    }


    /**
     * onMenu receives the tapped item's index into the titles array.
     */
    public interface OnMenuListener {
        void onMenu(int action);
    }
}
