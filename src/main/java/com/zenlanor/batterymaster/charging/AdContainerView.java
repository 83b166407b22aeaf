/*
 * Lets a vertical drag reach the listener even when it starts on a child, while taps still go to
 * the children. The intercept step takes the gesture only once the finger has moved past the touch
 * slop. onTouchEvent then reports the direction from the Y saved at the down.
 */
package com.zenlanor.batterymaster.charging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The charging panel's ad container. A vertical drag on it tells the listener whether it was
 * dragged up or down.
 */
public class AdContainerView extends RelativeLayout {

	private final int mTouchSlop;
	private float mDownY;
	private OnMoveListener mOnMoveListener;

	public AdContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnMoveListener(OnMoveListener listener) {
		mOnMoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// Example: with a slop of 8 px and a down at y 200, a move to 205 stays with the child,
		// while a move to 190 (10 px) is taken here.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (mOnMoveListener != null && Math.abs(dy) > mTouchSlop) {
				if (dy < 0) {
					mOnMoveListener.onMoveUp();
				} else {
					mOnMoveListener.onMoveDown();
				}
			}
			// Each move past the slop calls the listener again, so one drag can report many times.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnMoveListener {
		void onMoveUp();

		void onMoveDown();
	}
}
