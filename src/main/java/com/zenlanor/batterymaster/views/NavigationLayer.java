/*
 * Keeps a stack of full-size window containers, each hosting one support-library fragment, and
 * moves between them by pushing and popping with an optional horizontal slide. Containers get
 * consecutive view ids, so the fragment in the window directly underneath is always found at the
 * top container's id minus one. When a window goes on top, the one below is hidden. When the top
 * window is about to leave, the one below is shown. Inner containers run the slide animations and
 * a left-edge swipe-back gesture, and they call back into the layer to finish a push or pop.
 */
package com.zenlanor.batterymaster.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.batterymaster.activities.BaseActivity;
import com.zenlanor.batterymaster.activities.fragments.UIBaseFragment;
import com.zenlanor.batterymaster.utils.LogUtil;

public class NavigationLayer extends ViewGroup {
    private static final String TAG = "NavigationLayer";
    /**
     * First container id. Ids run upward from here, so the first window is 88, the second 89, and
     * so on.
     */
    private static final int ID_START = 88;
    /**
     * Id given to the most recently built container; pushWindow commits its fragment into this id.
     */
    private int mCurrentId;

    public NavigationLayer(Context context) {
        super(context);
        setWillNotDraw(true);
    }

    private FragmentContainer buildAndAddContainer() {
        FragmentContainer fragmentContainer = new FragmentContainer(getContext());
        fragmentContainer.setNavigationLayer(this);
        // The id is generated before addView, so the child count used for it does not yet include
        // this container.
        fragmentContainer.setId(generateId());
        addView(fragmentContainer);

        return fragmentContainer;
    }

    private int generateId() {
        // Example: with two containers present the new one gets 2 + 88 = 90. Ids stay consecutive
        // because popWindow only ever removes the last child.
        mCurrentId = getChildCount() + ID_START;
        LogUtil.d("MAGA", "generateId: " + mCurrentId);
        return mCurrentId;
    }

    private int getCurrentId() {
        return mCurrentId;
    }

    /**
     * Null when the context is not a BaseActivity; callers then skip all fragment work.
     */
    @Nullable
    private FragmentManager getFragmentManager() {
        Context context = getContext();
        FragmentManager fragmentManager = null;
        if (context instanceof BaseActivity) {
            fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        }

        return fragmentManager;
    }

    private void onWindowPopped() {
    }

    /**
     * Hides the window beneath a newly topped one. With ids 88, 89 and 90, the fragment in 89 is
     * hidden.
     */
    private void onWindowPushed() {
        int childCount = getChildCount();
        // A single window has nothing beneath it to hide.
        if (childCount == 1) return;
        int id = getChildAt(childCount - 1).getId();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(id - 1);
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment);
                // The visibility hint is lowered along with the hide so the fragment also treats
                // itself as off screen.
                fragment.setUserVisibleHint(false);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Counterpart of onWindowPushed: shows the window beneath the top one, so it is already
     * visible while the top slides away.
     */
    private void onWindowWillPop() {
        int childCount = getChildCount();
        if (childCount == 0) return;
        int id = getChildAt(childCount - 1).getId();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(id - 1);
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void onWindowWillPush() {
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of other types fail this check and are converted through generateLayoutParams.
        return super.checkLayoutParams(p) && p instanceof NavigationLayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Containers are added without params, so each one gets match-parent params from here.
        return new NavigationLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new NavigationLayoutParams(p);
    }

    /**
     * Every child is placed at the same top-left padding corner, so windows stack. The last child
     * is drawn on top and is the current window.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces every container to exactly the layer's own measured size.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        LogUtil.d(TAG, "NavigationLayer height: " + MeasureSpec.getSize(heightMeasureSpec) + "; calc height: " + getMeasuredHeight());
    }

    /**
     * The animated path shows the window below first, then slides the top out. The animation's end
     * calls popWindow(false), which runs onWindowWillPop again and removes the container.
     */
    public void popWindow(boolean animate) {
        int childCount = getChildCount();
        if (childCount == 0) return;
        FragmentContainer container = (FragmentContainer) getChildAt(childCount - 1);
        if (animate) {
            onWindowWillPop();
            container.animationExit();
        } else {
            onWindowWillPop();
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The fragment is looked up by its container's id, because pushWindow commits each
                // fragment into its own container.
                Fragment fragment = fragmentManager.findFragmentById(container.getId());
                if (fragment != null) {
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }

                // The container view is removed only when a FragmentManager was found.
                removeView(container);
                onWindowPopped();
            }
        }
    }

    /**
     * Creates the fragment by reflection, so the class needs an accessible no-argument
     * constructor. Any exception is printed and the push is abandoned.
     */
    public void pushWindow(Class<? extends UIBaseFragment> clazz, boolean animate, Bundle args) {
        Context context = getContext();
        if (!(context instanceof BaseActivity)) {
            return;
        }

        UIBaseFragment fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.setArguments(args);
            onWindowWillPush();
            // A top window still sliding out is removed now, so its exit does not pop the new one.
            FragmentContainer top = (FragmentContainer) getChildAt(getChildCount() - 1);
            if (top != null && top.isAnimationExit) {
                // Clearing the flag first makes the running exit animator's listeners skip their
                // update and their own popWindow call.
                top.isAnimationExit = false;
                popWindow(false);
            }
            FragmentContainer container = buildAndAddContainer();
            FragmentTransaction transaction = ((BaseActivity)getContext()).getSupportFragmentManager().beginTransaction();
            String tag = fragment.getWindowTag();
            // Without a window tag the fragment is tagged with its container id, for example "90".
            if (TextUtils.isEmpty(tag))
                tag = String.valueOf(mCurrentId);
            LogUtil.d(TAG, "class: " + fragment.getClass().getSimpleName() + "; tag: " + tag);
            // mCurrentId was just set by buildAndAddContainer, so the fragment replaces the
            // contents of the new container.
            transaction.replace(mCurrentId, fragment, tag);
            transaction.commitAllowingStateLoss();
            // When animated, hiding the window below waits for the enter animation's end, so it
            // stays visible behind the sliding window.
            if (animate) {
                container.animationEnter();
            } else {
                onWindowPushed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds total containers, continuing the ids from the current child count, then hides every
     * window except the top one in a single transaction.
     */
    public void restoreLayers(int total) {
        for (int i = 0; i < total; i++) {
            buildAndAddContainer();
        }

        int childCount = getChildCount();
        if (childCount < 2) return;
        int id = getChildAt(childCount - 1).getId();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Example: three children with ids 88, 89 and 90. i = 1 and 2 hide the fragments in 89
            // and 88.
            for (int i = 1; i < childCount; i++) {
                Fragment fragment = fragmentManager.findFragmentById(id - i);
                if (fragment != null) {
                    transaction.hide(fragment);
                    fragment.setUserVisibleHint(false);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * One window of the stack. It slides its contents in and out by scrolling, and it supports
     * dragging its first child from the left edge to go back.
     */
    class FragmentContainer extends ViewGroup {
        /**
         * Slide animation length in milliseconds.
         */
        private static final int DURATION = 256;
        private ViewDragHelper mDragHelper;
        /**
         * Current animated offset. Content is scrolled to its negative, so a positive value shifts
         * the window right.
         */
        private float mTranslationX;
        private boolean isDragging;
        private boolean isFling;
        private boolean isAnimationEnter;
        private boolean isAnimationExit;
        /**
         * Shadow strip width in pixels, 10dp.
         */
        private int mShadowSize;
        private NavigationLayer mNavigationLayer;
        private GradientDrawable mShadowDrawable;

        public FragmentContainer(Context context) {
            super(context);
            setWillNotDraw(true);
            setClickable(true);
            mShadowDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{0x44000000, 0x13000000, 0x00000000});
            mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            float density = getResources().getDisplayMetrics().density;

            // Example: at density 3 the shadow is 30 px wide.
            mShadowSize = (int) (10 * density);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Plain touches never capture a view; capture happens only through
                    // captureChildView on an edge drag.
                    return false;
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Stops the window from being dragged past the left edge. Any other move
                    // redraws so the shadow follows.
                    if (left < 0) {
                        left = 0;
                    } else {
                        invalidate();
                    }
                    return left;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (edgeFlags == ViewDragHelper.EDGE_LEFT) {
                        // only allow swipe-back when there is a window underneath
                        if (NavigationLayer.this.getChildCount() > 1 && !(isAnimationEnter || isAnimationExit)) {
                            // The window below is shown as soon as the drag starts, so it is
                            // revealed under the moving one.
                            mDragHelper.captureChildView(getChildAt(0), pointerId);
                            onWindowWillPop();
                            isDragging = true;
                        }
                    }
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    isDragging = false;
                    // Any rightward release velocity dismisses the window. Otherwise the position
                    // decides: with width 1000, left 250 slides back and left 350 slides out.
                    if (xvel > 0) {
                        mDragHelper.settleCapturedViewAt(getMeasuredWidth(), 0);
                    } else {
                        if (releasedChild.getLeft() < getMeasuredWidth() * 0.3F) {
                            mDragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                        } else {
                            mDragHelper.smoothSlideViewTo(releasedChild, getMeasuredWidth(), 0);
                        }
                    }
                    // Marks a settle in progress, so computeScroll finishes the gesture once the
                    // slide stops.
                    isFling = true;
                    invalidate();
                }
            });

            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        void setNavigationLayer(NavigationLayer navigationLayer) {
            mNavigationLayer = navigationLayer;
        }

        public void animationEnter() {
            // Ignored while detached, without a layer, during a drag or settle, or if an enter is
            // already running. An exit can still interrupt an enter.
            if (getParent() == null || mNavigationLayer == null || isAnimationEnter || isDragging || isFling) return;
            isAnimationEnter = true;
            // Clearing the exit flag makes a running exit animator's listeners ignore their
            // remaining callbacks.
            isAnimationExit = false;
            // Runs from the layer width to 0. With width 1080, the content starts at scrollX
            // -1080, fully off to the right, and ends at 0.
            ValueAnimator animator = ValueAnimator.ofFloat(mNavigationLayer.getWidth(), 0).setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Updates stop applying once another action clears the flag.
                    if (isAnimationEnter) {
                        mTranslationX = (float) animation.getAnimatedValue();
                        scrollTo((int) -mTranslationX, getScrollY());
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAnimationEnter) {
                        isAnimationEnter = false;
                        invalidate();

                        // The window below is hidden only after the new window fully covers it.
                        onWindowPushed();
                    }
                }
            });

            animator.start();
        }

        public void animationExit() {
            if (getParent() == null || mNavigationLayer == null || isAnimationExit || isDragging || isFling) return;
            isAnimationEnter = false;
            isAnimationExit = true;
            // Reverse of the enter range: from 0 to the full width, ending off to the right.
            ValueAnimator animator = ValueAnimator.ofFloat(0, mNavigationLayer.getWidth()).setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAnimationExit) {
                        mTranslationX = (float) animation.getAnimatedValue();
                        scrollTo((int) -mTranslationX, getScrollY());
                    }
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAnimationExit) {
                        isAnimationExit = false;
                        invalidate();

                        // Removes the layer's top container and its fragment.
                        popWindow(false);
                    }
                }
            });

            animator.start();
        }

        @Override
        public void computeScroll() {
            // Advances the drag helper's settle animation. When it stops, the finishing step runs
            // once because isFling is reset.
            if (mDragHelper.continueSettling(true)) {
                invalidate();
            } else {
                if (isFling) {
                    isFling = false;
                    // Slid fully out pops the window. Returned to 0 re-hides the window below,
                    // which was shown when the drag started.
                    if (getChildAt(0).getLeft() >= getMeasuredWidth()) {
                        popWindow(false);
                    } else if (getChildAt(0).getLeft() <= 0) {
                        onWindowPushed();
                    }
                }
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            // The shadow is drawn only while the window is moving, as a strip ending at the
            // child's left edge.
            if (isAnimationExit || isAnimationEnter || isDragging || isFling) {
                mShadowDrawable.setBounds(child.getLeft() - mShadowSize, 0,
                        child.getLeft(), getMeasuredHeight());
                mShadowDrawable.draw(canvas);
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = MotionEventCompat.getActionMasked(ev);
            boolean shouldIntercept;
            // For down and move events the drag helper decides whether a left-edge drag should
            // take the gesture. Up and cancel reset it.
            if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                shouldIntercept = mDragHelper.shouldInterceptTouchEvent(ev);
            } else {
                mDragHelper.cancel();
                shouldIntercept = false;
            }
            return shouldIntercept;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int count = getChildCount();
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();

            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.layout(childLeft, childTop,
                            childLeft + child.getMeasuredWidth(),
                            childTop + child.getMeasuredHeight());
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture arriving here, so the drag helper sees
            // every move.
            return true;
        }
    }

    /**
     * The only params type checkLayoutParams accepts. It adds nothing beyond margin params.
     */
    class NavigationLayoutParams extends MarginLayoutParams {
        public NavigationLayoutParams(int width, int height) {
            super(width, height);
        }

        public NavigationLayoutParams(LayoutParams source) {
            super(source);
        }

        public NavigationLayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
