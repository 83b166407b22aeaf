/*
 * Stacks one full-width button per action string, then a cancel button set apart by a gap, inside
 * a popup from ActivityRootView.UIPopUp. setActions reads sizes and colors from resources and then
 * builds the buttons. onMeasure and onLayout place the buttons top to bottom, and drawChild paints
 * hairline separators plus a filled strip in the gap. A click dismisses the popup and reports
 * either the tapped action's index or a cancel to the one listener.
 */
package com.zenlanor.batterymaster.views.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.views.ActivityRootView;

public class UIActionPopup extends ActivityRootView.UIPopUp implements View.OnClickListener {

    /**
     * Receives every click after dismiss; it stays null only when the context-only constructor is
     * used and setActions is never called.
     */
    private OnActionListener mOnActionListener;

    /**
     * Pixel sizes and colors are read in setActions before addActionButtons runs, because each
     * button copies them when it is created.
     */
    private int mActionHeight;
    private int mActionColor;
    private int mActionCancelColor;
    private int mActionTextSize;
    /**
     * Height in pixels of the space above the cancel button; onMeasure, onLayout and drawChild all
     * use it, so the measured height, the positions and the painted strip agree.
     */
    private int mActionGap;

    /**
     * Shared separator paint: drawChild switches its style for each child, and setActions gives it
     * a light gray color.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UIActionPopup(@NonNull Context context, @NonNull String[] actions,
                         @NonNull OnActionListener onActionListener) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setActions(actions, onActionListener);
    }

    public UIActionPopup(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds the action buttons in array order, so child index i is actions[i], and then adds the
     * cancel button as the last child. An empty array adds nothing, not even cancel.
     */
    private void addActionButtons(@NonNull String[] actions) {
        if (actions.length == 0) {
            return;
        }

        for (String action : actions) {
            Button button = new Button(getContext());
            // Resource id 0 removes the default button background, so the popup's white background
            // shows through.
            button.setBackgroundResource(0);
            button.setText(action);
            button.setTextColor(mActionColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActionTextSize);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(this);
            // Each button gets a fixed height of mActionHeight, which measureChildren in onMeasure
            // honors through these layout params.
            addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActionHeight));
        }

        Button cancel = new Button(getContext());
        cancel.setBackgroundResource(0);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(mActionCancelColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActionTextSize);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(this);
        addView(cancel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActionHeight));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean draw = super.drawChild(canvas, child, drawingTime);

        int index = indexOfChild(child);

        if (index == getChildCount() - 1) {
            mPaint.setStyle(Paint.Style.FILL);

            int top = child.getTop() - mActionGap;
            canvas.drawRect(0, top, child.getMeasuredWidth(), top + mActionGap, mPaint);
        } else {
            // A stroke with the default width of 0 draws a one-pixel hairline on the child's last
            // row of pixels.
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(0, child.getBottom() - 1, child.getMeasuredWidth(), child.getBottom() - 1, mPaint);
        }

        return draw;
    }

    @Override
    public void onClick(View v) {
        dismiss();

        if (null != mOnActionListener) {
            // The cancel button is added last, so any other index equals the position of the
            // tapped string in the actions array.
            int index = indexOfChild(v);
            if (index == getChildCount() - 1) {
                mOnActionListener.onCancel();
            } else {
                mOnActionListener.onAction(index);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks children from y 0, adding the gap just before the last child. With three actions
        // of 48px and a gap of 8, the tops are 0, 48 and 96, and cancel starts at 152.
        int childCount = getChildCount();
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (i == childCount - 1) {
                top += mActionGap;
            }

            // Gone children take no space and are not laid out.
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
        // super.onMeasure supplies the width that is kept below; its height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int height = 0;

        int childCount = getChildCount();

        // The gap counts once whenever there is any child. Three actions plus cancel, each 48px
        // tall, with a gap of 8 give 4 times 48 plus 8, which is 200.
        if (childCount > 0) {
            height += mActionGap;
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                height += child.getMeasuredHeight();
            }
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Reads every size and color first, because addActionButtons copies them into each new button.
     * The separator color is set here too, and drawChild uses it at draw time.
     */
    public void setActions(@NonNull String[] actions, @NonNull OnActionListener onActionListener) {
        mOnActionListener = onActionListener;

        mActionHeight = getResources().getDimensionPixelOffset(R.dimen.popup_action_height);
        mActionTextSize = getResources().getDimensionPixelOffset(R.dimen.popup_action_text_size);
        mActionColor = getResources().getColor(R.color.action_text_color);
        mActionCancelColor = getResources().getColor(R.color.action_cancel_text_color);
        mActionGap = getResources().getDimensionPixelOffset(R.dimen.popup_action_cancel_gap);
        setBackgroundResource(R.color.white);

        addActionButtons(actions);

        // Only this group's own onDraw is skipped; the children are still drawn through drawChild.
        setWillNotDraw(true);

        mPaint.setColor(0xffeeeeee);
    }


    /**
     * onAction receives the index into the actions array given to setActions; onCancel is called
     * for the cancel button instead.
     */
    public interface OnActionListener {
        void onAction(int action);

        void onCancel();
    }
}
