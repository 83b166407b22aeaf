/*
 * Draws a circular battery gauge: a thick arc for the charged fraction, a thin translucent arc for
 * the rest, a dot at the arc's end, and inside it the level number, a percent sign and a
 * temperature line. setProgress and setTemperature store their value and redraw only when it
 * changes. setPercent only stores a 0..1 factor that shrinks the text from its normal toward its
 * minimum size at the next draw. onMeasure forces a square, which onDraw relies on by using half
 * the width as the centre on both axes.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenlanor.batterymaster.R;

/**
 * Description: Show Battery's Percentage
 */
public class BatteryInfoView extends View {
    /**
     * Radius of the inner, opaque dot as a share of mPointSize; a point size of 28px gives an
     * inner radius of 18px inside the 28px translucent dot.
     */
    private static final float RATIO = 18f/28f;
    private static final String PERCENT = "%";
    /**
     * The bounds of "100" are measured only when the level is exactly 100, so a three-digit number
     * stays centred.
     */
    private static final String TEST_NUM_100 = "100";
    private static final String TEST_NUM_99 = "99"; //dinpro 字体较特殊，这里使用99的宽高作为百分号基准

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface mTypeface;
    private RectF mTempRectF = new RectF();
    private float mPointSize;
    private int mColor;
    private float mLineWidth;
    private float mThinLineWidth;
    /**
     * Charged fraction, expected in 0..1: 0.5 draws a half ring and the text "50".
     */
    private float mProgress;
    /**
     * 0 means full-size text and 1 means the minimum sizes; it starts at 1, so text is drawn at
     * its minimum until setPercent changes it.
     */
    private float mPercent = 1f;

    private String mTemperature;
    private float mProgressFontSize;//进度的字体
    private float mPercentFontSize; //百分号的字体
    private float mProgressFontMinSize;
    private float mPercentFontMinSize;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scratch rectangles and string reused on every onDraw so drawing allocates no new bounds
     * objects per frame.
     */
    private Rect rect = new Rect();
    private Rect percentBounds = new Rect();
    private String tempString;

    public BatteryInfoView(Context context) {
        super(context);
        init(context);
    }

    public BatteryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Used both as the dot radius and as the inset of the ring from the view's edges, so the
        // dot at the ring's end stays inside the bounds.
        mPointSize = getResources().getDimensionPixelSize(R.dimen.circle_point_size);
        mPaint.setStyle(Paint.Style.STROKE);
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        mColor = getResources().getColor(R.color.circle_progress);
        mLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_line);
        mThinLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_shin_line);
        //设置字体的时候都设置正常大小即可，应为此页需要动画，故font的缩放放在onDraw方法中来
        mProgressFontSize = getResources().getDimensionPixelSize(R.dimen.circle_point_text_size);
        mPercentFontSize = getResources().getDimensionPixelSize(R.dimen.circle_percent_text_size);
        mProgressFontMinSize = getResources().getDimensionPixelSize(R.dimen.circle_point_text_min_size);
        mPercentFontMinSize = getResources().getDimensionPixelSize(R.dimen.circle_percent_text_min_size);

        int progessTitleColor = getResources().getColor(R.color.white);
        mTextPaint.setColor(progessTitleColor);
        mTitlePaint.setColor(progessTitleColor);
    }

    public float getProgress(){
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTempRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float center = getMeasuredWidth() / 2;

        mTempRectF.inset(mPointSize, mPointSize);

        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLineWidth);
        float progressAngle = 360f * mProgress;
        canvas.save();

        // Turns the canvas so that angle 0 points to twelve o'clock; the charged arc then grows
        // clockwise from the top and the thin arc fills the remaining angle.
        canvas.rotate(-90f, center, center);
        canvas.drawArc(mTempRectF, 0, progressAngle, false, mPaint);

        mPaint.setStrokeWidth(mThinLineWidth);
        // 102 of 255 is 40% opacity for the uncharged part of the ring.
        mPaint.setAlpha(102);
        canvas.drawArc(mTempRectF, progressAngle, 360f - progressAngle, false, mPaint);
        canvas.restore();

        canvas.save();

        mPaint.setAlpha(150);
        mPaint.setStyle(Paint.Style.FILL);
        // The dot is drawn at the ring's left-middle point (180°); rotating by progressAngle + 90
        // moves it to progressAngle - 90, the end of the charged arc, e.g. at progress 0 it lands
        // at the top.
        canvas.rotate(progressAngle + 90f, center, center);

        //绘制变色点
        canvas.drawCircle(mPointSize, mTempRectF.width() / 2 + mPointSize, mPointSize, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(mPointSize, mTempRectF.width() / 2 + mPointSize, RATIO * mPointSize, mPaint);
        canvas.restore();

        // Linear interpolation between normal and minimum size: with 40 and 20 and mPercent 0.25
        // the size is 40 - 20 * 0.25 = 35.
        float percentFontSize = mPercentFontSize - (mPercentFontSize - mPercentFontMinSize) * mPercent;
        float progressFontSize = mProgressFontSize - (mProgressFontSize - mProgressFontMinSize) * mPercent;
        // Truncates rather than rounds, so 0.567 shows as 56.
        int currentProgress = (int) (mProgress * 100);

        mTextPaint.setAlpha(255);
        mTextPaint.setTypeface(mTypeface);
        //进度文字绘制
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(percentFontSize);
        mTextPaint.getTextBounds(PERCENT, 0, PERCENT.length(), percentBounds);
        mTextPaint.setTextSize(progressFontSize);
        // Levels below 10 are zero-padded, e.g. 7 is shown as "07", keeping two digits like the
        // "99" sample used for layout.
        if (currentProgress < 10) {
            tempString = "0" + String.valueOf(currentProgress);
        } else {
            tempString = String.valueOf(currentProgress);
        }

        if(currentProgress == 100){
            mTextPaint.getTextBounds(TEST_NUM_100, 0, TEST_NUM_100.length(), rect);
        }else{
            mTextPaint.getTextBounds(TEST_NUM_99, 0, TEST_NUM_99.length(), rect);
        }
        // Adding half the sample digits' height to the centre puts the digits' vertical middle on
        // the view's centre.
        float baseline = center + rect.height() / 2;
        // The number is right-aligned and the percent sign left-aligned at this same x, so they
        // meet there; e.g. digits 60px wide and a sign 30px wide give x = center + 30 - 10.
        float x = center + rect.width() / 2 - percentBounds.width() / 3;
        canvas.drawText(tempString, x, baseline, mTextPaint);

        //百分号绘制
        mTextPaint.setAlpha(255);
        mTextPaint.setTextSize(percentFontSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(PERCENT, x, baseline, mTextPaint);

        // The temperature, centred below the level.
        mTitlePaint.setTextSize(percentFontSize);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        // The temperature baseline sits one and a half percent-font sizes below the level's
        // baseline.
        canvas.drawText(mTemperature, center, baseline + percentFontSize * 1.5f, mTitlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shrinks both sides to the smaller measured one, so the ring is always a circle.
        final int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(minSize, minSize);
    }

    /**
     * Does not invalidate; the new size shows at the next redraw, such as one caused by
     * setProgress.
     */
    public void setPercent(float percent) {
        this.mPercent = percent;
    }

    public void setProgress(float progress) {
        // Exact float comparison: only a changed value triggers a redraw.
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    public void setTemperature(String temperature) {
        if (!TextUtils.equals(temperature, mTemperature)) {
            mTemperature = temperature;
            invalidate();
        }
    }
}
