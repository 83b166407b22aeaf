/*
 * Draws a three-step charging progress strip: three circles with icons and labels, joined by two
 * lines and spread across the view's width. setState picks the active step. For the three step
 * states it starts a repeating ValueAnimator whose angle turns a 320-degree arc on that step's
 * circle and forces redraws; any other state stops it. onDraw works out positions from the
 * measured width and dims steps and connectors according to the state. Touch handling records
 * where the finger lifts, and performClick matches that point against the icon bounds set by the
 * last draw to report which step was tapped.
 */
package com.zenlanor.batterymaster.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenlanor.batterymaster.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChargeTipView extends View {

    /**
     * Step identifiers passed to OnItemClickListener.onClick, one per circle from left to right.
     */
    public static final int SPEED = 0;
    public static final int CONTINUOUS = 1;
    public static final int TRICKLE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Tips{
    }

    /**
     * Display states for setState. SPEED, CONTINUOUS and TRICKLE animate their circle and dim the
     * later steps. NONE and FULL draw every circle at full opacity and differ only in the
     * connectors: NONE dims both, FULL dims neither.
     */
    public static final int STATE_NONE = 0x00;
    public static final int STATE_SPEED = 0x01;
    public static final int STATE_CONTINUOUS = 0x02;
    public static final int STATE_TRICKLE = 0x03;
    public static final int STATE_FULL = 0x04;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeState{
    }

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mRect = new Rect();
    private RectF mRectF = new RectF();
    private Rect mTempRect = new Rect();

    private float mTextSize;
    private float mCircleSize;
    private float mLineWidth;
    private float mGap;

    private Drawable mSpeedDrawable;
    private Drawable mContinuousDrawable;
    private Drawable mTrickleDrawable;
    private String mSpeedLabel;
    private String mContinuousLabel;
    private String mTrickleLabel;

    /**
     * Read by onDraw on every frame to choose the alpha for each element, so changing it needs an
     * invalidate.
     */
    private int mState = STATE_NONE;

    private ValueAnimator mAnimator;
    /**
     * Current rotation of the active arc in degrees, 0 to 360, written by the animator's update
     * listener.
     */
    private int mDegree;
    private static final int TURN_DURATION = 2000;

    private int mLineColor;
    /**
     * Dimmed opacity out of 255, used for the background ring of the active step and for steps and
     * connectors not yet reached.
     */
    private int mAlpha;

    /**
     * Sweep of the moving arc in degrees; the 40-degree gap is what makes the rotation visible.
     */
    private static final int ARC = 320;
    /**
     * Share of the width the three circles span; the remaining 20% is split evenly as left and
     * right margins.
     */
    private static final float PERCENT = 0.8f;

    /**
     * Coordinates of the last ACTION_UP, kept so that performClick, which gets no event, can
     * hit-test.
     */
    private int mX;
    private int mY;
    private OnItemClickListener mOnItemClickListener;

    public ChargeTipView(Context context) {
        super(context);
        init();
    }

    public ChargeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChargeTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Resolves sizes, colors, icons and labels once; onMeasure and onDraw depend on these values
     * being set.
     */
    private void init() {
        mCircleSize = getResources().getDimensionPixelSize(R.dimen.charge_tip_size);
        mLineWidth = getResources().getDimensionPixelOffset(R.dimen.charge_line_width);
        mGap = getResources().getDimensionPixelOffset(R.dimen.charge_tip_gap);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.charge_text_size);

        mLineColor = getResources().getColor(R.color.white);
        // 102 of 255 is about 40% opacity.
        mAlpha = 102;

        mPaint.setColor(mLineColor);
        // Circles, arcs and connectors are all outlines drawn with this paint; only its alpha
        // changes between draw calls.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth);

        mTextPaint.setColor(mLineColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);

        mSpeedDrawable = getResources().getDrawable(R.drawable.speed);
        mContinuousDrawable = getResources().getDrawable(R.drawable.continuous);
        mTrickleDrawable = getResources().getDrawable(R.drawable.trickle);

        mSpeedLabel = getResources().getString(R.string.speed);
        mContinuousLabel = getResources().getString(R.string.continuous);
        mTrickleLabel = getResources().getString(R.string.trickle);
    }

    public int getState() {
        return mState;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An active state turns its arc again after the view is reattached.
        setState(mState);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The repeating arc stops with the view; it no longer holds or redraws it.
        if (mAnimator != null)
            mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAlpha(255);
        mTextPaint.setAlpha(255);

        // Example: width 1000 and circle size 100 give left 100, first center 150 and spacing 500
        // - 150 = 350. The centers are then 150, 500 and 850, and the last circle ends at 900,
        // which leaves a 100-pixel right margin.
        int left = (int) (getMeasuredWidth() * (1 - PERCENT) / 2);
        // The stroke is centered on the circle's edge, so starting one line width down keeps the
        // top of the ring inside the view.
        int top = (int) mLineWidth;

        mRect.set(left, top, (int) mCircleSize + left, (int) mCircleSize + top);

        // The active step is drawn as a dim full ring plus a full-opacity arc. The canvas is
        // rotated about the circle's center by mDegree and restored afterwards, so the rotation
        // does not affect the drawing that follows.
        if (mState == STATE_SPEED) {
            mPaint.setAlpha(mAlpha);
            mRectF.set(mRect);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
            mPaint.setAlpha(255);
            canvas.save();
            canvas.rotate(mDegree, mRectF.centerX(), mRectF.centerY());
            canvas.drawArc(mRectF, 0, ARC, false, mPaint);
            canvas.restore();
        } else {
            mPaint.setAlpha(255);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
        }

        // Centers the icon at its intrinsic size inside the circle. If the icon is larger than the
        // circle, the inset is negative and the bounds grow past the circle. These bounds are also
        // what performClick tests against.
        mTempRect.set(mRect);
        mTempRect.inset((mRect.width() - mSpeedDrawable.getIntrinsicWidth()) / 2,
                (mRect.height() - mSpeedDrawable.getIntrinsicHeight()) / 2);
        mSpeedDrawable.setBounds(mTempRect);
        mSpeedDrawable.draw(canvas);

        mPaint.setAlpha(255);
        // The baseline sits one gap below the circle's bottom edge; the text paint centers the
        // label horizontally on the circle.
        canvas.drawText(mSpeedLabel, mRect.centerX(), mRect.centerY() + mGap + mRect.height() / 2, mTextPaint);

        int spacing = getMeasuredWidth() / 2 - mRect.centerX();
        // The first connector stays dim until the state is past the speed step.
        if ((mState == STATE_NONE) || (mState == STATE_SPEED)) {
            mPaint.setAlpha(mAlpha);
        } else {
            mPaint.setAlpha(255);
        }
        // Runs from the right edge of one circle to the left edge of the next, so the line never
        // crosses a ring.
        canvas.drawLine(mRect.centerX() + mRect.width() / 2, mRect.centerY(), mRect.centerX() + spacing - mRect.width() / 2,
                mRect.centerY(), mPaint);
        mPaint.setAlpha(255);

        // Moves mRect to the next circle; the drawing after this point uses the shifted rectangle.
        mRect.offset(spacing, 0);
        if (mState == STATE_CONTINUOUS) {
            mPaint.setAlpha(mAlpha);
            mRectF.set(mRect);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
            mPaint.setAlpha(255);
            canvas.save();
            canvas.rotate(mDegree, mRectF.centerX(), mRectF.centerY());
            canvas.drawArc(mRectF, 0, ARC, false, mPaint);
            canvas.restore();
        } else {
            // In the speed state the continuous step has not been reached yet, so its ring, icon
            // and label are all dimmed.
            if (mState == STATE_SPEED) {
                mPaint.setAlpha(mAlpha);
            } else {
                mPaint.setAlpha(255);
            }
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
        }

        mTempRect.set(mRect);
        mTempRect.inset((mRect.width() - mContinuousDrawable.getIntrinsicWidth()) / 2,
                (mRect.height() - mContinuousDrawable.getIntrinsicHeight()) / 2);
        if (mState == STATE_SPEED) {
            mContinuousDrawable.setAlpha(mAlpha);
        } else {
            mContinuousDrawable.setAlpha(255);
        }
        mContinuousDrawable.setBounds(mTempRect);
        mContinuousDrawable.draw(canvas);

        if (mState == STATE_SPEED) {
            mTextPaint.setAlpha(mAlpha);
        } else {
            mTextPaint.setAlpha(255);
        }
        canvas.drawText(mContinuousLabel, mRect.centerX(), mRect.centerY() + mGap + mRect.height() / 2, mTextPaint);

        // The second connector stays dim until the state is past the continuous step.
        if ((mState == STATE_NONE) || (mState == STATE_SPEED) || (mState == STATE_CONTINUOUS)) {
            mPaint.setAlpha(mAlpha);
        } else {
            mPaint.setAlpha(255);
        }
        canvas.drawLine(mRect.centerX() + mRect.width() / 2, mRect.centerY(), mRect.centerX() + spacing - mRect.width() / 2,
                mRect.centerY(), mPaint);
        mPaint.setAlpha(255);

        mRect.offset(spacing, 0);
        if (mState == STATE_TRICKLE) {
            mPaint.setAlpha(mAlpha);
            mRectF.set(mRect);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
            mPaint.setAlpha(255);
            canvas.save();
            canvas.rotate(mDegree, mRectF.centerX(), mRectF.centerY());
            canvas.drawArc(mRectF, 0, ARC, false, mPaint);
            canvas.restore();
        } else {
            // The trickle step is dimmed while either earlier step is still active.
            if ((mState == STATE_SPEED) || (mState == STATE_CONTINUOUS)) {
                mPaint.setAlpha(mAlpha);
            } else {
                mPaint.setAlpha(255);
            }
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width() / 2, mPaint);
        }

        mTempRect.set(mRect);
        mTempRect.inset((mRect.width() - mTrickleDrawable.getIntrinsicWidth()) / 2,
                (mRect.height() - mTrickleDrawable.getIntrinsicHeight()) / 2);
        if ((mState == STATE_SPEED) || (mState == STATE_CONTINUOUS)) {
            mTrickleDrawable.setAlpha(mAlpha);
        } else {
            mTrickleDrawable.setAlpha(255);
        }
        mTrickleDrawable.setBounds(mTempRect);
        mTrickleDrawable.draw(canvas);

        if ((mState == STATE_SPEED) || (mState == STATE_CONTINUOUS)) {
            mTextPaint.setAlpha(mAlpha);
        } else {
            mTextPaint.setAlpha(255);
        }
        canvas.drawText(mTrickleLabel, mRect.centerX(), mRect.centerY() + mGap + mRect.height() / 2, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout relies on a known width
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            throw new IllegalStateException("width must not be unspecified");

        // Without an exact height, the view asks for exactly the circle, the stroke on both sides,
        // the gap and one line of text.
        int h = heightMeasureSpec;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h = MeasureSpec.makeMeasureSpec(
                    (int) (mCircleSize + 2 * mLineWidth + mGap + mTextSize), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift position matters: the base class performs the click after ACTION_UP, and
        // by then mX and mY hold that point.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mX = (int) event.getX();
            mY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each icon is tested on its own, so overlapping bounds would report more than one step. A tap
     * outside every icon is still consumed but reports nothing.
     */
    @Override
    public boolean performClick() {
        if (mSpeedDrawable.getBounds().contains(mX, mY)) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onClick(SPEED);
        }
        if (mContinuousDrawable.getBounds().contains(mX, mY)) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onClick(CONTINUOUS);
        }
        if (mTrickleDrawable.getBounds().contains(mX, mY)) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onClick(TRICKLE);
        }
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // Makes the view clickable so that the base touch handling reaches performClick.
        setClickable(true);
        mOnItemClickListener = listener;
    }

    /**
     * Calling this again with an active state restarts the arc at 0 degrees. The animator is built
     * once and then cancelled and restarted, so there is only ever one running. It turns 360
     * degrees every 2000 ms, linearly and without end.
     */
    public void setState(@ChargeState int state) {
        mState = state;
        if ((mState == STATE_SPEED) || (mState == STATE_CONTINUOUS) || (mState == STATE_TRICKLE)) {
            mDegree = 0;
            if (mAnimator == null) {
                mAnimator = ValueAnimator.ofInt(0, 360).setDuration(TURN_DURATION);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mDegree = (Integer)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.setRepeatMode(ValueAnimator.RESTART);
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                mAnimator.cancel();
            }
            mAnimator.start();
        } else {
            // Inactive states stop the animator and leave mDegree as it was; onDraw ignores it for
            // them.
            if (mAnimator != null)
                mAnimator.cancel();
        }
        invalidate();
    }

    public interface OnItemClickListener{
        void onClick(@Tips int tip);
    }

}
