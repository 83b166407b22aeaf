/*
 * Draws the drawable from its styled attributes on top of the normal image, clipped so that it
 * appears revealed from the left edge or from the bottom. onSizeChanged stretches that drawable to
 * fill the view, and each onDraw records the current size, which is later used to clamp widths.
 * setValue and setWidth drive the horizontal reveal in pixels, setPercent drives the vertical one,
 * and startAnimation animates the width over one second.
 */
package com.zenlanor.batterymaster.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenlanor.batterymaster.R;

/**
 * Image view that reveals a drawable by clipping it, either horizontally by
 * width or vertically by percent.
 */
public class ClipAnimationView extends ImageView {

    private static final String HORIZONTAL = "horizontal";
    private static final String VERTICAL = "vertical";
    private int mCurWidth = 0;
    private int mCurHeight = 0;
    private Drawable mWave;
    /**
     * Updated on each onDraw; until the first draw it is 0, so setWidth and setValue clamp any
     * positive value to 0.
     */
    private int mTotalWidth;
    private int mTotalHeight;
    /**
     * Overwritten from the attributes and may become null; onDraw treats null like horizontal.
     */
    private String mType = HORIZONTAL;
    /**
     * Percentage of the height revealed from the bottom in vertical mode.
     */
    private int mCurPercent;

    public ClipAnimationView(Context context) {
        this(context, null);
    }

    public ClipAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipAnimationView);
        try {
            assert typedArray != null;
            // Indices 0 and 1 follow the order of the attributes in the ClipAnimationView
            // styleable.
            mWave = typedArray.getDrawable(0);
            mType = typedArray.getString(1);
            if (mWave != null) {
                Log.i("Clip", "height=" + mWave.getBounds().height() + "   width=" + mWave.getBounds().width());
            }
        } finally {
            typedArray.recycle();
        }
    }

    public int getCurHeight() {
        return mCurHeight;
    }

    public int getCurWidth() {
        return mCurWidth;
    }

    public int getTotalHeight() {
        return mTotalHeight;
    }

    public int getTotalWidth() {
        return mTotalWidth;
    }

    /**
     * Returns the revealed width, the same value as getCurWidth.
     */
    public int getValue() {
        return mCurWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mTotalWidth = getWidth();
        mTotalHeight = getHeight();

        try {
            if (mWave != null) {
                canvas.save();
                // Clip according to the orientation
                if ((mType == null) || mType.equals(HORIZONTAL)) {
                    canvas.clipRect(0, 0, mCurWidth, mTotalHeight);
                } else if (mType.equals(VERTICAL)) {
                    // Integer math. Example: percent 40 and height 200 give a top of 60 * 200 /
                    // 100 = 120, so the bottom 80 pixels show.
                    canvas.clipRect(0f, (100 - mCurPercent) * mTotalHeight / 100, mTotalWidth, mTotalHeight);
                }
                mWave.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mWave != null) {
            // The drawable has no bounds of its own to draw within, so it is stretched over the
            // whole view whenever the size changes.
            mWave.setBounds(0, 0, w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setPercent(int percent) {
        mCurPercent = percent;
        invalidate();
    }

    public void setValue(int value) {
        // Clamped to the last drawn width so the clip never extends past the view.
        mCurWidth = (value > mTotalWidth) ? mTotalWidth : value;
        invalidate();
    }

    public void setWidth(int width) {
        mCurWidth = (width > mTotalWidth) ? mTotalWidth : width;
        invalidate();
    }

    public void startAnimation() {
        // Animates the revealed width toward the full width, calling setWidth on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(mTotalWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setWidth((Integer) animator.getAnimatedValue());
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        if (animator != null) {
            animator.setDuration(1000);
            animator.start();
        }
    }
}
