/*
 * Draws a square circular scan: a progress ring with a dot at its leading end, and while scanning
 * a clipped background, a central image and a banner sliding up and down inside the circle.
 * startScanAnimation starts three animators: one drives the ring from 0 to 1 over the given
 * duration, and two banner animators restart each other while mIsScanning is true. All of them
 * feed setProgress, which stores both progresses and invalidates only when something changed. When
 * the ring animator ends, scanning stops, a 400 ms animator reveals a tick from left to right, and
 * onScanFinished is called.
 */
package com.zenlanor.batterymaster.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenlanor.batterymaster.R;

public class RapidCoolingScanView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mTempRectF = new RectF();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Inner dot radius as a fraction of mPointSize: 45/70 ≈ 0.643.
     */
    private static final float RATIO = 45f/ 70;
    /**
     * mCircleProgress runs 0–1 around the ring; mBannerProgress 0 puts the banner at the top and 1
     * at the bottom.
     */
    private float mCircleProgress;
    private float mBannerProgress;
    private int mColor;
    private float mLineWidth;
    private float mPointSize;
    private float mThinLineWidth;
    private Drawable mScanBanner;
    private Drawable mCpu;
    private Drawable mScanBg;
    private Drawable mTickDrawable;
    private ValueAnimator mBannerUpAnimator;
    private ValueAnimator mBannerDownAnimator;
    /**
     * Starts true, so the scan visuals rather than the tick show before any animation runs.
     */
    private boolean mIsScanning = true;

    public RapidCoolingScanView(Context context) {
        super(context);
        init(context);
    }

    public RapidCoolingScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RapidCoolingScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPointSize = getResources().getDimensionPixelSize(R.dimen.circle_point_size);
        mPaint.setStyle(Paint.Style.STROKE);
        mColor = getResources().getColor(R.color.circle_progress);
        mLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_line);
        mThinLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_shin_line);
        int color = getResources().getColor(R.color.white);
        mTextPaint.setColor(color);
        mTitlePaint.setColor(color);
        mScanBanner = getResources().getDrawable(R.drawable.cooling_scan_banner);
        mCpu = getResources().getDrawable(R.drawable.cooling_scan_cpu);
        mScanBg = getResources().getDrawable(R.drawable.cooling_scan_bg);
        mTickDrawable = getResources().getDrawable(R.drawable.radar_tick);
    }

    /**
     * Each call builds fresh animators and replaces the banner fields without stopping any
     * animators from an earlier call.
     */
    public void startScanAnimation(int duration) {
        mIsScanning = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Passes the current banner progress back unchanged, so this animator moves only
                // the ring.
                setProgress((float) animator.getAnimatedValue(), mBannerProgress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag breaks the banner chain: the running banner animator finishes
                // but does not start the other one.
                mIsScanning = false;
                startDrawTick();
            }

        });
        animator.start();
        // the banner moves up and down alternately while scanning
        mBannerUpAnimator = ValueAnimator.ofFloat(1, 0).setDuration(1850);
        // Up runs 1→0, bottom to top, and down runs 0→1; each lasts 1850 ms and speeds up as it
        // goes.
        mBannerUpAnimator.setInterpolator(new AccelerateInterpolator());
        mBannerUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress(mCircleProgress, (float) animation.getAnimatedValue());
            }
        });
        mBannerUpAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsScanning && mBannerDownAnimator!=null)
                    mBannerDownAnimator.start();
            }
        });

        mBannerDownAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1850);
        mBannerDownAnimator.setInterpolator(new AccelerateInterpolator());
        mBannerDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress(mCircleProgress, (float) animation.getAnimatedValue());
            }
        });
        mBannerDownAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsScanning && mBannerUpAnimator!=null)
                    mBannerUpAnimator.start();
            }
        });
        mBannerUpAnimator.start();
    }

    private Rect mTempRect = new Rect();
    private float mTickProgress;
    /**
     * Animates mTickProgress 0–1 over 400 ms, then notifies the listener once the tick is fully
     * shown.
     */
    private void startDrawTick(){
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTickProgress = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnScanListener!=null) {
                    mOnScanListener.onScanFinished();
                }
            }

        });
        animator.start();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        mTempRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float center = getMeasuredWidth()/2;
        // Insetting by the dot size keeps the dot, which sits on the ring, inside the view.
        mTempRectF.inset(mPointSize, mPointSize);
        mTempRect.set((int) mTempRectF.left, (int) mTempRectF.top, (int) mTempRectF.right, (int) mTempRectF.bottom);
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLineWidth);
        float progressAngle = 360f * mCircleProgress;
        canvas.save();
        // Rotating -90° makes both arcs start at the top: a thick opaque arc for the done part,
        // then a thin arc at alpha 102 for the remainder.
        canvas.rotate(-90, center, center);
        canvas.drawArc(mTempRectF, 0, progressAngle, false, mPaint);
        mPaint.setStrokeWidth(mThinLineWidth);
        mPaint.setAlpha(102);
        canvas.drawArc(mTempRectF, progressAngle, 360 - progressAngle, false, mPaint);
        canvas.restore();

        canvas.save();
        mPaint.setAlpha(150);
        mPaint.setStyle(Paint.Style.FILL);
        // Unrotated, the dot sits at the ring's left-middle point; rotating by 90 + 360·progress
        // puts it at the top at 0 and carries it clockwise to the end of the thick arc.
        canvas.rotate(90 + (360 * mCircleProgress), center, center);
        // A translucent outer dot of radius mPointSize with an opaque inner dot of radius
        // RATIO·mPointSize drawn over it.
        canvas.drawCircle(mPointSize, mTempRectF.width() / 2 + mPointSize, mPointSize, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(mPointSize, mTempRectF.width() / 2 + mPointSize, mPointSize * RATIO, mPaint);
        canvas.restore();
        if(mIsScanning){
            canvas.save();
            mScanBg.setBounds(mTempRect);
            mScanBg.setAlpha(100);
            // The circular path clips the background and, later, the banner to the ring's inside.
            Path path = new Path();
            path.addArc(mTempRectF, 0, 360);
            canvas.clipPath(path);
            mScanBg.draw(canvas);
            canvas.restore();
            Rect rect = new Rect(mTempRect);
            // A quarter inset on each side centres the image at half the ring's width.
            int inset = mTempRect.width()/4;
            rect.inset(inset, inset);
            mCpu.setBounds(rect);
            mCpu.draw(canvas);
            canvas.save();
            // The banner is scaled to the ring's width while keeping its aspect ratio, then slides
            // between the top and bottom of the ring: with a 400 px rect and a 100 px banner,
            // progress 0.5 puts its top 150 px down.
            float scale = (float) mTempRect.width()/mScanBanner.getIntrinsicWidth();
            Rect bannerRect = new Rect(mTempRect);
            int bannerHeight = (int) (scale*mScanBanner.getIntrinsicHeight());
            int offset = (int) ((bannerRect.height()-bannerHeight)*mBannerProgress) + bannerRect.top;
            bannerRect.set(bannerRect.left, offset, bannerRect.right, offset + bannerHeight);
            mScanBanner.setBounds(bannerRect);
            canvas.clipPath(path);
            mScanBanner.draw(canvas);
            canvas.restore();
        }else{
            Rect rect = new Rect(mTempRect);
            // The tick is 40% of the ring's width, with its height from the drawable's aspect
            // ratio, centred in the ring.
            int tickWidth = (int) (rect.width()*0.4f);
            int tickHeight = (int) ((float)mTickDrawable.getIntrinsicHeight()/mTickDrawable.getIntrinsicWidth()*tickWidth);
            rect.inset((mTempRect.width()-tickWidth)/2, (mTempRect.height() - tickHeight)/2);
            mTickDrawable.setBounds(rect);
            canvas.save();
            // Bounds are fixed before narrowing rect, so the clip reveals the full-size tick from
            // the left as mTickProgress grows.
            rect.right = rect.left + (int) (mTickProgress*rect.width());
            canvas.clipRect(rect);
            mTickDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shrinks to a square of the smaller measured side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    public void setProgress(float circleProgress, float bannerProgress) {
        // Skips invalidation when neither value changed.
        if (mCircleProgress == circleProgress && mBannerProgress==bannerProgress) {
            return;
        }
        mCircleProgress = circleProgress;
        mBannerProgress = bannerProgress;
        invalidate();
    }

    public interface OnScanListener {
        public void onScanFinished();
    }

    private OnScanListener mOnScanListener;
    public void setOnScanListener(OnScanListener listener){
        mOnScanListener = listener;
    }

}
