/*
 * Swipe-to-unlock container. ViewDragHelper lets the first child be dragged only to the right. On
 * release, a fast fling or a drag past half the screen width scrolls the content away in 20-pixel
 * steps, one per posted run, and then calls OnSuccessListen.unLockSuccess. A shorter, slower drag
 * snaps the child back. The screen size is read once at construction and serves as both the layout
 * bounds and the drag range.
 */
package com.zenlanor.batterymaster.charging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class ChargingDragLayout extends ViewGroup {

	private ViewDragHelper mViewDragHelper;
	private View mMain;

	private int mHeight, mWidth;

	private int mScrollSize;
	/**
	 * Pixels moved per animation step after a successful release.
	 */
	private int mScrollStep = 20;
	/**
	 * Fling speed in pixels per second above which a release counts as an unlock regardless of
	 * distance.
	 */
	private int mXvel = 1000;
	/**
	 * Cleared after unlock so later layout passes stop snapping the child back into place.
	 */
	private boolean mIsLayout = true;
	private int mLeftChange;
	private Context mContext;

	private OnSuccessListen mSuccessListen;

	public ChargingDragLayout(Context context) {
		this(context, null);
	}

	public ChargingDragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargingDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData();
	}

	private void initData() {

		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = manager.getDefaultDisplay().getWidth();
		mHeight = manager.getDefaultDisplay().getHeight();
		mViewDragHelper = ViewDragHelper.create(this, mCallback);

	}

	private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only mMain, the first child taken in onFinishInflate, can be dragged.
			return child == mMain;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Left is clamped to 0 with no upper bound, so the child can move right but never left
			// of its start.
			if (left <= 0) {
				left = 0;
			}
			return left;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mWidth;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			super.onViewPositionChanged(changedView, left, top, dx, dy);
			// Records the latest horizontal offset for viewReleased to judge the release.
			mLeftChange = left;

		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {

			if (releasedChild == mMain)
				viewReleased(xvel);
		}

	};

	/**
	 * 手指松开时的处理：快速滑动或滑过一半宽度时完成解锁，否则复位
	 * 
	 * @param xvel
	 *            x方向的速度
	 */
	private void viewReleased(float xvel) {
		// On a 1080 px screen, a release at 540 px or more, or with x velocity above 1000,
		// completes the unlock. A release at 400 px moving slowly snaps back.
		if (xvel > mXvel || mLeftChange >= mWidth / 2) {
			final int leftChange = mLeftChange;
			post(new Runnable() {

				@Override
				public void run() {
					// Steps continue until the accumulated scroll covers the width still
					// uncovered. For example, a release at 600 of 1080 needs 480 px, which is 24
					// steps of 20.
					mScrollSize = mScrollSize + mScrollStep;
					mMain.scrollBy(-mScrollStep, 0);
					if (mScrollSize >= mWidth - leftChange
							&& mSuccessListen != null) {
						// Stops onLayout from repositioning the child before the listener is
						// notified.
						mIsLayout = false;
						mSuccessListen.unLockSuccess();
						removeCallbacks(this);
					} else {
						post(this);
					}
				}
			});
		} else {
			// Snaps the child back to fill the layout.
			mMain.layout(0, 0, mWidth, mHeight);
		}
		mLeftChange = 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMain = getChildAt(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are routed through ViewDragHelper. onTouchEvent returns true so the rest of the
		// gesture keeps arriving.
		return mViewDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mIsLayout)
			mMain.layout(0, 0, mWidth, mHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mViewDragHelper.processTouchEvent(event);
		return true;
	}

	/**
	 * 设置解锁成功后回调接口
	 * 
	 * @param successListen
	 */
	public void setSuccessListen(OnSuccessListen successListen) {
		mSuccessListen = successListen;
	}

	/**
	 * 解锁成功后的回调接口
	 * 
	 */
	public interface OnSuccessListen {
		public void unLockSuccess();
	}
}
