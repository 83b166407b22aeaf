/*
 * Draws a square gauge: a thick arc over the mCircleProgress share of a circle, a thinner
 * translucent arc over the rest, a wave drawable filling the lower half clipped to the circle, and
 * a temperature icon centred in the middle. onMeasure forces equal width and height, so the oval
 * that onDraw strokes is a true circle. Resources are loaded once in init, and onDraw recomputes
 * all geometry from the measured size on every frame.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlanor.batterymaster.R;

/**
 * 自定义的View,用于显示快速降温的圆形进度、波浪和温度图标
 */
public class RapidCoolingTemperatureView extends View {

    private Paint                   mPaint            = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF                   mTempRectF        = new RectF();
    /**
     * Inset applied to all four sides of the drawing rectangle in onDraw, so the arc is drawn that
     * far in from the view edge.
     */
    private float                   mPointSize;
    private float                   mLineWidth;
    private int                     mColor;
    private Paint                   mTextPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint                   mTitlePaint       = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 当前显示进度位置，比例
     */
    private float                   mCircleProgress   = .75f;
    private Drawable                mWave;
    private Drawable                mTemperatureIcon;
    private Rect                    mTempRect         = new Rect();
    private float                   mThinLineWidth;

    public RapidCoolingTemperatureView(Context context) {
        super(context);
        init(context);
    }

    public RapidCoolingTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RapidCoolingTemperatureView(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs,
                defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPointSize = getResources().getDimensionPixelSize(R.dimen.circle_point_size);
        mPaint.setStyle(Paint.Style.STROKE);
        // Colour of both arcs; the thin remainder arc uses it at reduced alpha.
        mColor = getResources().getColor(R.color.circle_progress);
        mLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_line);
        mThinLineWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progree_shin_line);
        int color = getResources().getColor(R.color.white);
        mTextPaint.setColor(color);
        mTitlePaint.setColor(color);
        mWave = getResources().getDrawable(R.drawable.rapid_wave);
        mTemperatureIcon = getResources().getDrawable(R.drawable.rapid_temperature);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts from the measured bounds, then shrinks by mPointSize; the integer copy in
        // mTempRect is needed because Drawable.setBounds takes a Rect.
        mTempRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mTempRectF.inset(mPointSize, mPointSize);
        mTempRect.set((int) mTempRectF.left, (int) mTempRectF.top, (int) mTempRectF.right,
                (int) mTempRectF.bottom);
        // Paint state is reset each frame because the remainder arc below lowers alpha to 102 and
        // narrows the stroke, which the next frame's thick arc would otherwise inherit.
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLineWidth);
        // At the fixed 0.75 this gives 270 degrees of thick arc, starting at the 3 o'clock
        // position and sweeping clockwise.
        float progressAngle = 360 * mCircleProgress;
        canvas.save();
        canvas.drawArc(mTempRectF, 0, progressAngle, false, mPaint);
        mPaint.setStrokeWidth(mThinLineWidth);
        mPaint.setAlpha(102);
        // Covers the other 90 degrees at 102/255, about 40% opacity.
        canvas.drawArc(mTempRectF, progressAngle, 360 - progressAngle, false, mPaint);
        canvas.restore();
        canvas.save();
        mWave.setAlpha(100);
        Path path = new Path();
        path.addArc(mTempRectF, 0, 360);
        // Clipping to the circle hides the corners of the wave's rectangular bounds.
        canvas.clipPath(path);
        Rect rect = new Rect(mTempRect);
        // The wave takes only the lower half: for a 300 px inner rect its top moves down by 150.
        rect.top += rect.height() / 2;
        mWave.setBounds(rect);
        mWave.draw(canvas);
        canvas.restore();
        Rect temRect = new Rect(mTempRect);
        // The icon is one third of the inner width, with its height keeping the drawable's
        // intrinsic aspect ratio; for a 300 px rect and a 40x80 icon this gives 100x200.
        int width = (int) (temRect.width() * 0.33333334f);
        int height = (int) (width * ((float) mTemperatureIcon.getIntrinsicHeight() / mTemperatureIcon
                .getIntrinsicWidth()));
        // Insetting by half the leftover space centres it: (300-100)/2 = 100 horizontally and
        // (300-200)/2 = 50 vertically.
        temRect.inset((mTempRect.width() - width) / 2, (mTempRect.height() - height) / 2);
        mTemperatureIcon.setBounds(temRect);
        mTemperatureIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The smaller side wins: a 400x300 measurement becomes 300x300.
        int measuredWidth = Math.min(width, height);
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
