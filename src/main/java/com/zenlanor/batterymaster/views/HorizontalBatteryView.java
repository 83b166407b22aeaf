/*
 * Draws a horizontal battery: a stroked body, a fill clipped to the progress fraction, a cap on
 * the right and, while charging, a repeating sweep. init reads sizes from dimension resources,
 * onSizeChanged scales the cap and rebuilds the sweep gradient to the view size, and onDraw paints
 * body, fill, sweep and cap in that order with one shared Paint. startCharge and stopCharge run or
 * cancel a four-second repeating animator whose value sets the sweep width; detaching cancels it.
 */
package com.zenlanor.batterymaster.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.zenlanor.batterymaster.R;

public class HorizontalBatteryView extends AbstractBatteryView {

    private static final String TAG = "HorizontalBatteryView";

    private RectF mProgressRect = new RectF();
    private RectF mAnimationRect = new RectF();
    /**
     * DST_IN keeps the sweep fill only in proportion to the gradient's alpha, so the gradient
     * shapes the sweep's fade.
     */
    private Xfermode mAnimationMode;
    private ValueAnimator mAnimator;
    /**
     * Animation fraction from 0 to 1; at 0 onDraw skips the sweep.
     */
    private float mAnimatorValue;
    private float mBorderWidth;
    private float mRoundCorner;
    private float mSpace;
    private float mGap;
    private RoundRectShape mCapShape;
    private float mCapBorderWidth;
    private int mBorderColor;
    private int mFillColor;
    private LinearGradient mLinearGradient;
    private float mCapWidth;
    private float mCapHeight;
    private float mCapRoundCorner;

    public HorizontalBatteryView(Context context) {
        super(context);
        mAnimationMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public HorizontalBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimationMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public HorizontalBatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAnimationMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mBorderWidth = getResources().getDimensionPixelOffset(R.dimen.battery_border_width);
        mRoundCorner = getResources().getDimensionPixelOffset(R.dimen.battery_round_corner);
        mCapRoundCorner = getResources().getDimensionPixelOffset(R.dimen.battery_cap_round_corner);
        mCapBorderWidth = getResources().getDimensionPixelOffset(R.dimen.battery_cap_border_width);
        mSpace = getResources().getDimensionPixelOffset(R.dimen.battery_space);
        // The fill and sweep sit two border widths inside the outline.
        mGap = mBorderWidth * 2;
        mBorderColor = 0xffffffff;
        mFillColor = Color.parseColor("#886bd008");
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the cap's right
        // corners are rounded.
        mCapShape = new RoundRectShape(new float[] { 0, 0, mCapRoundCorner, mCapRoundCorner,
                mCapRoundCorner, mCapRoundCorner, 0, 0 }, null, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            // Zeroing means the next draw shows no sweep until the animator runs again.
            mAnimatorValue = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        // A stroke is centred on the rect edge, so insetting by half its width plus half a pixel
        // keeps it inside the view; a 4 px border gives 2.5.
        float inset = mBorderWidth / 2f + 0.5f;
        // The body's right edge leaves room for mSpace, the cap width and the cap's stroke inset.
        mRect.set(inset, inset, getWidth() - mSpace - mCapShape.getWidth()
                - inset - (mCapBorderWidth / 2f + 0.5f), getHeight() - inset);
        canvas.drawRoundRect(mRect, mRoundCorner, mRoundCorner, mPaint);
        canvas.save();
        mPaint.setColor(mFillColor);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.inset(mGap, mGap);
        mProgressRect.set(mRect);
        // Widening by a pixel each side keeps the clip from cutting the fill's antialiased edges
        // at full progress.
        mProgressRect.inset(-1, 0);
        // Progress is a fraction: an inner width of 200 widens to 202, so progress 0.3 gives a
        // clip 60.6 px wide.
        mProgressRect.right = mProgressRect.left + mProgress * mProgressRect.width();
        canvas.clipRect(mProgressRect);
        // The full rounded rect under a straight clip keeps the rounded left end and cuts the
        // right end at the progress point; the radius shrinks by mGap to match the inset.
        canvas.drawRoundRect(mRect, mRoundCorner - mGap, mRoundCorner - mGap, mPaint);
        canvas.restore();
        if (mAnimatorValue > 0) {
            // The layer is bounded to the inner rect, so the DST_IN pass touches only sweep
            // pixels, not the outline already drawn.
            canvas.saveLayer(mRect, null, Canvas.ALL_SAVE_FLAG);
            mAnimationRect.set(mRect);
            // The sweep grows to the progress width each cycle: a progress width of 60 at value
            // 0.5 gives 30.
            mAnimationRect.right = mAnimationRect.left + mProgressRect.width() * mAnimatorValue;
            canvas.clipRect(mAnimationRect);
            mPaint.setColor(mFillColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(mRect, mRoundCorner - mGap, mRoundCorner - mGap, mPaint);
            mPaint.setXfermode(mAnimationMode);
            // An opaque paint colour so paint alpha does not dim the shader, which supplies the
            // colour.
            mPaint.setColor(0xffff0000);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setShader(mLinearGradient);
            canvas.drawRect(mAnimationRect, mPaint);
            // Cleared because mPaint is shared with the cap and with later frames.
            mPaint.setShader(null);
            mPaint.setXfermode(null);
            canvas.restore();
        }
        canvas.save();
        // Moves the origin to the cap's top-left: against the right edge less its stroke inset,
        // centred vertically.
        canvas.translate(getWidth() - mCapShape.getWidth() - (mCapBorderWidth / 2f + 0.5f),
                (getHeight() - mCapShape.getHeight()) / 2f);
        mPaint.setColor(mFillColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mCapBorderWidth);
        mCapShape.draw(canvas, mPaint);
        // Filled first, then stroked with the same shape so the outline lies over the fill.
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCapBorderWidth);
        mCapShape.draw(canvas, mPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cap size scales with the view: a 386 by 202 view gets a 21 by 56 cap.
        mCapShape.resize(getWidth() * 21f / 386f, getHeight() * 56f / 202f);
        // The gradient runs from the border colour at x = w to the fill colour at x = 0; its ends
        // are pixel positions, so it is rebuilt on every resize.
        mLinearGradient = new LinearGradient(w, 0, 0, 0, mBorderColor,
                mFillColor, Shader.TileMode.CLAMP);
    }

    @Override
    public void setProgress(float progress) {
        // Redraws only on a change; onDraw treats the value as a fraction of the fill width.
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    public synchronized void startCharge() {
        // Guarded by mIsCharging so repeated calls never restart the sweep; the animator is built
        // once and reused.
        if (!mIsCharging) {
            mIsCharging = true;
            if (mAnimator == null) {
                // One pass from 0 to 1 every four seconds, restarted from 0 endlessly.
                mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(4000);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame stores the fraction and requests onDraw, which sizes the
                        // sweep from it.
                        mAnimatorValue = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.setRepeatMode(ValueAnimator.RESTART);
            }
            mAnimator.start();
        }
    }

    @Override
    public synchronized void stopCharge() {
        // Does nothing unless charging, so repeated stops have no effect.
        if (mIsCharging) {
            mIsCharging = false;
            if (mAnimator != null) {
                mAnimator.cancel();
                // Zeroing and invalidating removes the sweep at once, since onDraw skips it at 0.
                mAnimatorValue = 0;
                invalidate();
            }
        }
    }
}
