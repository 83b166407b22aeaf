/*
 * Provides a base for custom battery views. Every constructor runs init, which creates the
 * anti-aliased Paint and empty RectF that subclasses draw with. Subclasses supply startCharge,
 * stopCharge and setProgress, and this onDraw draws nothing.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.CallSuper;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Battery view abstract
 *
 */
public abstract class AbstractBatteryView extends View{

    /**
     * Values allowed by the BatteryState int annotation; mState starts at STATE_NONE and is read
     * and written only through the private accessors below.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CHANGING = 1;
    public static final int STATE_FULL = 2;

    @IntDef({STATE_NONE, STATE_CHANGING, STATE_FULL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryState{

    }

    private
    @BatteryState
    int mState = STATE_NONE;

    protected RectF mRect;

    protected Paint mPaint;

    protected boolean mIsCharging = false;

    protected float mProgress = 0;

    /**
     * initiate
     */
    public AbstractBatteryView(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * initiate
     */
    public AbstractBatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AbstractBatteryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private
    @BatteryState
    int  getBatteryState()
    {
        return mState;
    }

    private void setBatteryState(@BatteryState int state)
    {
        mState = state;
    }

    /**
     * init the paint and the rect
     *
     * @param context
     */
    @CallSuper
    protected void init(Context context) {
        // This runs from inside the View constructor, before a subclass's own field initializers,
        // so an override must call super (as @CallSuper demands) for mPaint and mRect to exist.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRect = new RectF();
    }

    public abstract void startCharge();
    public abstract void stopCharge();
    public abstract void setProgress(float progress);
    @Override
    protected void onDraw(Canvas canvas)
    {

    }
}
