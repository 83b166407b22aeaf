/*
 * Draws an animated radar scan and reports its progress to an OnScanListener. startScan runs a
 * ValueAnimator that sweeps mDegree through whole turns, and each update invalidates the view.
 * onDraw then layers the background drawables, the stars revealed over time, the rotating fan and
 * bar, and, in the last turn, an erased wedge that follows the sweep. After the sweep ends and a
 * short delay, a second animator reveals a tick from left to right and then calls onScanFinished.
 * Callbacks and drawing communicate only through shared fields such as mDegree, mStartClear,
 * isScaning, isDrawTick and mTickPercent, so setting those flags decides what each frame shows.
 */
package com.zenlanor.batterymaster.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenlanor.batterymaster.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

public class RadarView extends View {
    private static final String TAG = "RadarView";

    /**
     * Values passed as the type argument of onScanProgress; STATE_NONE is also passed as the
     * number together with STATE_START.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_CLEAR = 2;
    public static final int STATE_ALLMOST = 3;
    public static final int STATE_FINISH = 4;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanState{}

    /**
     * Milliseconds per turn when turns are derived from the duration; drawStars also uses it to
     * pace the stars, one every 1250/3 ≈ 417 ms.
     */
    private static final int BASE_TIME = 1250;
    private static final int SCAN_ADJUST = 1200;
    public static final int HIDE_DELAY = 250;
    public static final int EXTEND_DURATION = 400;
    public static final int EXTEND = 1;
    public static final int NOT_EXTEND = 2;
    /**
     * Length of the tick reveal and the pause between the end of the sweep and its start, both in
     * milliseconds.
     */
    private static final int DRAW_TICK_DURATION = 400;
    private static final int DRAW_TICK_DELAY = 100;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable mBorderDrawable;
    private Drawable mBarDrawable;
    private Drawable mLineDrawable;
    private Drawable mFanDrawable;
    private Drawable mTickDrawable;

    private Rect mRect = new Rect();
    private int mDegree;
    private int mStarSize;
    /**
     * Star centres as fractions of the view's width and height, revealed in this array order.
     */
    private PointF[] mStarsPosition = {new PointF(0.755f, 0.34f), new PointF(0.86f, 0.645f), new PointF(0.44f, 0.785f),
            new PointF(0.15f, 0.5f), new PointF(0.37f, 0.13f)};

    /**
     * One alpha per star, chosen once in init, so the stars keep their brightness across frames
     * and scans.
     */
    private int[] mRandomAlpha = new int[mStarsPosition.length];
    private GradientDrawable[] mStarDrawables = new GradientDrawable[mStarsPosition.length];
    private ValueAnimator mAnimator;
    private OnScanListener mOnScanListener;
    private int mIssuesNum;
    private int mDuration;
    private boolean isCancel;
    private int mBorderLineWidth;
    private int mStartAngle;
    private boolean mStartClear;
    private boolean isScaning;
    private boolean isDrawTick;

    private int mTickPercent;
    private boolean isFinalState;
    private boolean mWhiteBorder;
    private boolean mClearReported;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void createRandom() {
        for (int i = 0; i < mRandomAlpha.length; i++) {
            // nextInt(60) gives 0–59, so each alpha lies in 100–159.
            mRandomAlpha[i] = random.nextInt(60) + 100;
        }
    }

    /**
     * Rotates the canvas by the current sweep angle about the view centre, so the bar turns with
     * the animator; it shows only while scanning and before the tick.
     */
    private void drawBar(Canvas canvas) {
        if(!isScaning||isDrawTick){
            return;
        }
        mBarDrawable.setBounds(mRect);
        canvas.save();
        canvas.rotate(mDegree, getMeasuredWidth()/2,getMeasuredHeight()/2);
        mBarDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawBorder(Canvas canvas) {
        if(isDrawTick){
            return;
        }
        mBorderDrawable.setBounds(mRect);
        mBorderDrawable.draw(canvas);
    }

    /**
     * Draws a white ring in place of the border drawables, either once the tick is showing or when
     * a white border was requested.
     */
    private void drawCircle(Canvas canvas) {
        if(!isDrawTick&&!mWhiteBorder){
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // On a view smaller than the default size the stroke shrinks in proportion, but never
        // below 60%: default 300, width 150 gives ratio 0.5, clamped to 0.6.
        if(mDefaultSize>mRect.width()){
            float ratio = (float) mRect.width()/mDefaultSize;
            if(ratio<0.6){
                ratio = 0.6f;
            }
            mPaint.setStrokeWidth(ratio*mBorderLineWidth);
        }else
            mPaint.setStrokeWidth(mBorderLineWidth);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAlpha(0xFF);
        // Subtracting half the base line width keeps the stroke inside the view bounds.
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width()/2-mBorderLineWidth/2, mPaint);
    }

    /**
     * Besides the late-scan cutoff, the fan also vanishes as soon as clearing starts, after the
     * sweep, and while the tick is drawn.
     */
    private void drawFan(Canvas canvas) {
        // the fan disappears shortly before the scan ends
        if (!isScaning||isDrawTick||mStartClear||(mAnimator!=null&&mDuration-mAnimator.getCurrentPlayTime()<416)) {
            return;
        }
        mFanDrawable.setBounds(mRect);
        canvas.save();
        canvas.rotate(mDegree, getMeasuredWidth()/2,getMeasuredHeight()/2);
        mFanDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawLine(Canvas canvas) {
        if(isDrawTick){
            return;
        }
        mLineDrawable.setBounds(mRect);
        mLineDrawable.draw(canvas);
    }

    private Random random = new Random();

    private void drawStars(Canvas canvas) {
        if (mAnimator == null||isDrawTick) {
            return;
        }
        long currentTime = mAnimator.getCurrentPlayTime();
        // Number of stars revealed so far: at 900 ms, 3*900/1250 = 2.
        int count = (int) (3*currentTime/BASE_TIME);
        // STATE_CLEAR with number 0 is reported once per scan, and only from a frame drawn while
        // count is exactly 1. startScan resets the mClearReported flag.
        if (count == 1&&!mClearReported) {
            mClearReported = true;
            if(mOnScanListener!=null){
                mOnScanListener.onScanProgress(STATE_CLEAR, count-1);
            }
        }
        // Stars vanish at the same point as the fan, 416 ms before the sweep ends.
        if(currentTime>mDuration-416){
            return;
        }
        // Caps the count at the five star positions once the scan runs longer than about two
        // seconds.
        if(count>mStarDrawables.length){
            count = mStarDrawables.length;
        }
        for (int i = 0; i < count; i++) {
            PointF point = mStarsPosition[i];
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setAlpha(mRandomAlpha[i]);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mRect.left + mRect.width()*point.x, mRect.top + mRect.height()*point.y, mStarSize/2, mPaint);
        }
    }

    /**
     * Keeps the tick at its intrinsic size unless the view is smaller than the default size; then
     * it scales down with the same aspect ratio, e.g. a 120 px wide tick, default 300, width 150
     * gives w = 60.
     */
    private void drawTick(Canvas canvas) {
        if (!isDrawTick) {
            return;
        }
        int w = mTickDrawable.getIntrinsicWidth();
        int h = mTickDrawable.getIntrinsicHeight();
        if(mDefaultSize>mRect.width()){
            w = (int) ((float)mTickDrawable.getIntrinsicWidth() / mDefaultSize * mRect.width());
            h = (int) ((float)w * mTickDrawable.getIntrinsicHeight()/mTickDrawable.getIntrinsicWidth());
        }
        mTempRect.set(mRect);
        // Insetting by half the spare space on each axis centres the tick.
        mTempRect.inset((mRect.width()-w)/2, (mRect.height() - h)/2);
        mTickDrawable.setBounds(mTempRect);
        canvas.save();
        // Bounds were set before narrowing mTempRect, so the drawable keeps its full size and the
        // clip only exposes the left mTickPercent of it.
        mTempRect.right = mTempRect.left + (int) (mTickPercent / 100.0 * mTempRect.width());
        canvas.clipRect(mTempRect);
        mTickDrawable.draw(canvas);
        canvas.restore();
    }
    /**
     * mSize is the side used by onMeasure; mDefaultSize is the reference side for scaling the ring
     * stroke and tick.
     */
    private int mSize;
    private int mDefaultSize;
    private void init() {
        mBorderDrawable = getResources().getDrawable(R.drawable.radar_border);
        mLineDrawable = getResources().getDrawable(R.drawable.radar_line);
        mFanDrawable = getResources().getDrawable(R.drawable.radar_fan);
        mBarDrawable = getResources().getDrawable(R.drawable.radar_bar);
        mTickDrawable = getResources().getDrawable(R.drawable.radar_tick);

        mStarSize = getResources().getDimensionPixelSize(R.dimen.radar_star_size);
        mBorderLineWidth = getResources().getDimensionPixelOffset(R.dimen.radar_border_width);
        // Default side is the radar_size dimension minus the left margin on both sides.
        mDefaultSize = getResources().getDimensionPixelOffset(R.dimen.radar_size) - (getResources().getDimensionPixelOffset(R.dimen.radar_margin_left)*2);
        mSize = mDefaultSize;
        createRandom();
        // Runs once after the first layout. If the final state was entered earlier, it is applied
        // again, which requests layout and notifies the listener once more.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(isFinalState){
                    setFinalState();
                }
            }
        });
    }
    /**
     * Jumps straight to a fully drawn tick with no animation and reports STATE_ALLMOST with number
     * 2; onScanFinished is not called on this path.
     */
    private void setFinalState(){
        isFinalState = true;
        isDrawTick = true;
        mTickPercent = 100;
        requestLayout();
        if (mOnScanListener != null) {
            mOnScanListener.onScanProgress(STATE_ALLMOST, 2);
        }
    }

    /**
     * Replaces mAnimator with a 0–100 percentage animator, so cancel and onDetachedFromWindow now
     * stop the tick instead of the sweep.
     */
    private void startDrawTick(){
        isDrawTick = true;
        mAnimator = ValueAnimator.ofInt(0, 100).setDuration(DRAW_TICK_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isCancel) {
                    mTickPercent = (int) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isCancel&&mOnScanListener!=null) {
                    mOnScanListener.onScanFinished();
                }
            }
        });
        mAnimator.start();
    }
    /**
     * isCancel is checked by every update and end callback, so after this call frames stop
     * updating and no listener calls are made. Android's cancel still fires onAnimationEnd, which
     * is why those callbacks test the flag.
     */
    public void cancel() {
        isCancel = true;
        if(mAnimator!=null)
            mAnimator.cancel();
    }

    /**
     * Stops whichever animator is current, the sweep or the tick, when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mAnimator!=null){
            mAnimator.cancel();
        }
    }
    RectF mLayerRect = new RectF();
    /**
     * DST_OUT removes the existing pixels wherever the source paint lands, which is how the swept
     * wedge is erased.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Rect mTempRect = new Rect();
    /**
     * The order sets the z-order. The line and stars go into an offscreen layer while clearing, so
     * the erase arc removes only them; the border, fan, bar, ring and tick are drawn afterwards,
     * on top and untouched.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mRect.set(0, 0, width, height);
        mLayerRect.set(mRect);
        int sc = 0;
        if(mStartClear)
            sc = canvas.saveLayer(mLayerRect, null, Canvas.ALL_SAVE_FLAG);
        drawLine(canvas);
        drawStars(canvas);
        if (mStartClear) {
            // erase the swept sector of the layer
            mPaint.setXfermode(xfermode);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.FILL);
            // The wedge starts at the top (-90°) and grows with the sweep: with 3 turns and
            // clearing from 721°, at 900° it spans 179°.
            canvas.drawArc(mLayerRect, -90, mDegree-mStartAngle, true, mPaint);
            mPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
        drawBorder(canvas);
        drawFan(canvas);
        drawBar(canvas);
        drawCircle(canvas);
        drawTick(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and always measures as an mSize square.
        setMeasuredDimension(mSize, mSize);
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        mOnScanListener = onScanListener;
    }

    /**
     * Only stored; it takes effect at the next measure pass, since no layout is requested here.
     */
    public void setSize(int size){
        mSize = size;
    }

    public void setUseWhiteBorder(boolean use){
        mWhiteBorder = use;
    }

    public void startScan(int issues) {
        startScan(issues, 0, 0);
    }

    /**
     * A duration or turns of 0 means derive it from the issue count.
     */
    public void startScan(final int issues, int duration, int turns) {
        mIssuesNum = issues;
        // An animator left from an earlier scan or tick is stopped without its callbacks, and the
        // tick and the cleared wedge are reset, so each call starts afresh.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        isDrawTick = false;
        mStartClear = false;
        mStartAngle = 0;
        mClearReported = false;
        if (mIssuesNum == 0) {
            setFinalState();
            return;
        }
        final int n = mIssuesNum/5;
        // Duration is 2450 ms per started group of five issues: 7 issues gives n = 1 with a
        // remainder, so 2 × 2450 = 4900 ms.
        mDuration = (mIssuesNum%5>0?n+1:n)*2450;
        if(duration!=0)
            mDuration = duration;
        // Rounded to the nearest turn, so 2450 ms gives 2 turns and 4900 ms gives 4 turns.
        int turn = (int) ((float) mDuration/BASE_TIME+0.5f);
        if(turns!=0)
            turn = turns;
        final int totalTurns = turn;
        // The animated value is the absolute sweep angle, so every turn adds 360 degrees and
        // drawBar and drawFan rotate by it directly.
        mAnimator = ValueAnimator.ofInt(0, totalTurns*360).setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if(!isCancel){
                    mDegree = (Integer)animator.getAnimatedValue();
                    invalidate();
                    // the last turn starts clearing the radar
                    if(mDegree>totalTurns*360-360){
                        mStartClear = true;
                        // 0 serves as "unset". The first value past the threshold is always
                        // above 0, so this records where the erased wedge begins. startScan
                        // resets it.
                        if(mStartAngle==0)
                            mStartAngle = mDegree;
                    }
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Every end of the sweep, including one caused by cancel, schedules the tick 100
                // ms later, but the runnable starts it only if isCancel is still false.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(!isCancel){
                            isScaning = false;
                            startDrawTick();
                        }
                    }
                }, DRAW_TICK_DELAY);
            }

        });
        mAnimator.start();
        // Set after start(), so the first frames may be drawn before the bar and fan become
        // visible.
        isScaning = true;
        if(mOnScanListener!=null){
            mOnScanListener.onScanProgress(STATE_START, STATE_NONE);
        }
    }
    /**
     * onScanProgress receives STATE_START, STATE_CLEAR with 0, and STATE_ALLMOST with 2.
     * onScanFinished follows the animated tick only.
     */
    public interface OnScanListener {
        public void onScanProgress(@ScanState int type, int number);
        public void onScanFinished();
    }
}
