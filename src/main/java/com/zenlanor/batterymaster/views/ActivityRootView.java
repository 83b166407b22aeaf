/*
 * Acts as the root ViewGroup of an activity and stacks four children: a tab bar along the bottom,
 * a content container above it, a navigation layer holding a window stack, and a popup layer drawn
 * over everything. Back presses first close an open popup, then pop the navigation stack while it
 * holds more than one window. Hiding or showing the tab bar can run a 250 ms animation. Each
 * animation frame stores a pixel offset and calls requestLayout, so onMeasure shrinks or grows the
 * content height and onLayout slides the bar. Popups are placed by the gravity and x/y stored in
 * their PopupLayoutParams.
 */
package com.zenlanor.batterymaster.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.UIBaseFragment;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.utils.Utilities;
import com.zenlanor.batterymaster.views.popup.UIActionPopup;
import com.zenlanor.batterymaster.views.popup.UIMenuPopup;

/**
 * activity root view
 * <p/>
 * <ul>
 * <li>provide master layer: popup layer, tab layer, navigation layer</li>
 * <li>popup layer is used to popup custom view</li>
 * <li>navigation layer is used to store fragment stack</li>
 * <li>tab layer is used to arrange fragment with tab layout</li>
 * </ul>
 */
public class ActivityRootView extends ViewGroup {

    private PopupLayer mPopupLayer;
    private NavigationLayer mNavigationLayer;
    private TabLayout mTabLayout;
    /**
     * Holds the tab content; it is measured to the height left above the tab bar rather than the
     * full view.
     */
    private TabContainer mTabContainer;

    private static final int TAB_BAR_DURATION = 250;
    /**
     * Set only while a hide animation runs; its listeners and the layout code ignore the offset
     * once this is cleared.
     */
    private boolean isTabBarHiding = false;
    private boolean isTabBarShowing = false;
    /**
     * Pixels the tab bar is pushed below its rest position. It is applied only while
     * isTabBarHiding or isTabBarShowing is set.
     */
    private int mTabBarAnimationOffset;

    public ActivityRootView(Context context) {
        super(context);
        init(context);
    }

    /**
     * init view
     *
     * @param context
     */
    private void init(Context context) {
        setWillNotDraw(true);
        // Lets getChildDrawingOrder below keep the popup layer on top of any later-added child.
        setChildrenDrawingOrderEnabled(true);
        // Children are added as tab layout, container, navigation layer, popup layer. onMeasure,
        // onLayout and onViewRemoved pick them out by these ids.
        mTabLayout = new TabLayout(context);
        mTabLayout.setId(R.id.tab_layout);
        int tabBarHeight = getResources().getDimensionPixelOffset(R.dimen.tab_bar_height);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight));
        mTabContainer = new TabContainer(context);
        mTabContainer.setId(R.id.fragment_container);
        mTabContainer.setFitsSystemWindows(true);
        addView(mTabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavigationLayer = new NavigationLayer(context);
        mNavigationLayer.setId(R.id.navigation_layer);
        addView(mNavigationLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPopupLayer = new PopupLayer(context);
        mPopupLayer.setId(R.id.popup_layer);
        addView(mPopupLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // This flag is global: it is raised on any key down and cleared on the matching key up
            // below.
            Utilities.isHaveKeyDownEvent = true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The popup is closed before the navigation stack is popped, so Back first dismisses
            // what is on top.
            if (mPopupLayer.isPopup) {
                mPopupLayer.hide();
                LogUtil.e("MAGA", "onKeyDown popup");
                return true;
            } else if (mNavigationLayer.getChildCount() > 1) {
                mNavigationLayer.popWindow(true);
                LogUtil.e("MAGA", "onKeyDown navigation");
                return true;
            }
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            Utilities.isHaveKeyDownEvent = false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * dismiss popup layer
     */
    public void dismiss() {
        mPopupLayer.hide();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Draws the popup layer last. With five children and the popup at index 3, position 3
        // returns 4 and position 4 returns 3.
        int popupLayerIndex = indexOfChild(mPopupLayer);
        if (drawingPosition < popupLayerIndex) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        } else if (drawingPosition == childCount - 1) {
            return popupLayerIndex;
        } else {
            return drawingPosition + 1;
        }
    }

    public NavigationLayer getNavigationLayer() {
        return mNavigationLayer;
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public void hideTabBar(boolean isAnimated) {
        // Clearing isTabBarShowing first makes a running show animation's listeners stop touching
        // the offset.
        isTabBarHiding = false;
        isTabBarShowing = false;
        if (isAnimated) {
            if (mTabLayout.getVisibility() != GONE && !isTabBarHiding) {
                isTabBarHiding = true;
                mTabBarAnimationOffset = 0;
                // For a 150 px bar the offset runs 0 to 150, moving the bar's top from
                // measuredHeight-150 to measuredHeight, off the bottom edge.
                ValueAnimator animator = ValueAnimator.ofInt(0, mTabLayout.getHeight())
                        .setDuration(TAB_BAR_DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isTabBarHiding) {
                            LogUtil.e("maga", "isHiding");
                            mTabBarAnimationOffset = (Integer) animation.getAnimatedValue();
                            requestLayout();
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the bar is GONE, onMeasure stops subtracting its height, so the
                        // next layout gives the container the full height.
                        if (isTabBarHiding) {
                            mTabLayout.setVisibility(View.GONE);
                            isTabBarHiding = false;
                            requestLayout();
                        }
                    }
                });
                animator.start();
            }
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (mTabLayout != null)
        if (mTabLayout.getVisibility() != GONE) {
            // At rest the bar sits flush with the bottom; during an animation the offset pushes it
            // down.
            int top = (getMeasuredHeight() - mTabLayout.getMeasuredHeight());
            if (isTabBarShowing || isTabBarHiding) {
                top += mTabBarAnimationOffset;
            }
            mTabLayout.layout(0, top, mTabLayout.getMeasuredWidth(), top + mTabLayout.getMeasuredHeight());
        }

        // The container is laid out at the top-left with the height computed in onMeasure, which
        // ends where the bar begins.
        if (mTabContainer != null && mTabContainer.getVisibility() != GONE) {
            mTabContainer.layout(0, 0, mTabContainer.getMeasuredWidth(), mTabContainer.getMeasuredHeight());
        }

        // the remaining layers fill the whole view
        final int count = getChildCount();
        // Lays out the navigation and popup layers, and any other added child, over the whole
        // view.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (child.getVisibility() != GONE && id != R.id.tab_layout &&
                    id != R.id.fragment_container) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's size from the specs; the full-size layers below are measured against
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Measuring fails with an exception when the parent gives no bound, for example inside a
        // scrolling container.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("Width mode must not be UNSPECIFIED");
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("Height mode must not be UNSPECIFIED");
        }

        if (mTabLayout != null && mTabLayout.getVisibility() != GONE) {
            // Measured with the parent specs and its own height of tab_bar_height.
            measureChild(mTabLayout, widthMeasureSpec, heightMeasureSpec);
            if (!isTabBarHiding && !isTabBarShowing) {
                // With a 1920 px height and a 150 px bar the content gets 1770. Mid-animation with
                // offset 60 it gets 1920 - (150 - 60) = 1830.
                heightSize -= mTabLayout.getMeasuredHeight();
            } else {
                heightSize -= (mTabLayout.getMeasuredHeight() - mTabBarAnimationOffset);
            }
        }

        if (mTabContainer != null && mTabContainer.getVisibility() != GONE) {
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            // EXACTLY specs force the container to fill the remaining area whatever its own layout
            // params say.
            measureChild(mTabContainer, contentWidthSpec, contentHeightSpec);
        }

        // Every other visible child is forced to the full measured size of this view.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (child.getVisibility() != GONE
                    && id != R.id.tab_layout
                    && id != R.id.fragment_container) {
                measureChild(child,
                        MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        int id = child.getId();
        // The four framework layers are fixed; removing any of them throws.
        if (id == R.id.tab_layout || id == R.id.fragment_container || id == R.id.popup_layer || id == R.id.navigation_layer) {
            throw new IllegalStateException("UIFramework can not be removed");
        }
        super.onViewRemoved(child);
    }

    /**
     * pop the top window
     *
     * @param animate whether animation activated
     */
    public void popWindow(boolean animate) {
        mNavigationLayer.popWindow(animate);
    }

    /**
     * popup a ui component to the proper gravity
     *
     * @param popUp   the UI Component to popup
     * @param gravity component gravity in self
     */
    public void popup(UIPopUp popUp, int gravity) {
        // A null popup is ignored here and in the other popup overloads.
        if (popUp != null) mPopupLayer.popup(popUp, gravity);
    }

    /**
     * popup a ui component to the proper location, the default gravity
     * is {@link Gravity#TOP} | {@link Gravity#LEFT}
     *
     * @param popUp the UI Component to popup
     * @param x     interact with gravity, default {@link Gravity#TOP} | {@link Gravity#LEFT}
     * @param y     interact with gravity, default {@link Gravity#TOP} | {@link Gravity#LEFT}
     */
    public void popup(UIPopUp popUp, int x, int y) {
        if (popUp != null) mPopupLayer.popup(popUp, x, y);
    }

    /**
     * popup a ui component to the proper gravity and location
     *
     * @param popUp   the UI Component to popup
     * @param gravity component gravity in self
     * @param x       interact with gravity
     * @param y       interact with gravity
     */
    public void popup(UIPopUp popUp, int gravity, int x, int y) {
        if (popUp != null) mPopupLayer.popup(popUp, gravity, x, y);
    }

    /**
     * push a fragment view into the stack, the specific fragment class
     * must have proper construct
     *
     * @param targetFragment the target fragment that will be pushed
     * @param animate        whether the animation will be activated
     */
    public void pushWindow(Class<? extends UIBaseFragment> targetFragment, boolean animate) {
        // Passes no arguments bundle.
        pushWindow(targetFragment, animate, null);
    }

    /**
     * push a fragment view into the stack, the specific fragment class
     * must have proper construct
     *
     * @param targetFragment the target fragment that will be pushed
     * @param animate        whether the animation will be activated
     * @param args           the bundle args
     */
    public void pushWindow(Class<? extends UIBaseFragment> targetFragment, boolean animate, Bundle args) {
        mNavigationLayer.pushWindow(targetFragment, animate, args);
    }

    public void setContentBackgroundResource(@DrawableRes int resid) {
        // The background goes on the tab container only, not on the tab bar or the layers above
        // it.
        mTabContainer.setBackgroundResource(resid);
    }

    /**
     * show action popup, called {@link #popup(UIPopUp,int gravity)} with Gravity.BOTTOM
     *
     * @param actionSheet the popup component
     */
    public void showActionSheet(UIActionPopup actionSheet) {
        // Uses BOTTOM gravity with zero x and y offsets.
        if (actionSheet != null) mPopupLayer.popup(actionSheet, Gravity.BOTTOM);
    }

    /**
     * show menu popup, called {@link #popup(UIPopUp popUp, int x, int y)}
     *
     * @param menu     the popup component
     * @param anchor   the anchor of menu, default bottom of anchor
     * @param xoffsets x offsets beside anchor
     * @param yoffsets y offsets beside anchor
     */
    public void showMenu(UIMenuPopup menu, View anchor, int xoffsets, int yoffsets) {
        if (menu != null && anchor != null) {
            int[] anchorLoc = new int[2];
            anchor.getLocationOnScreen(anchorLoc);
            int[] selfLoc = new int[2];
            this.getLocationOnScreen(selfLoc);
            // Converts from screen coordinates to this view's coordinates. Example: anchor at
            // (100, 400) with height 48, this view at (0, 75), offsets 0 and 8: the popup's
            // top-left lands at (100, 381).
            mPopupLayer.popup(menu, anchorLoc[0] + xoffsets - selfLoc[0],
                    anchorLoc[1] + anchor.getHeight() + yoffsets - selfLoc[1]);
        }
    }

    public void showTabBar(boolean isAnimated) {
        isTabBarHiding = false;
        isTabBarShowing = false;
        // The bar is made visible at once, so onMeasure starts subtracting its height on the next
        // pass.
        mTabLayout.setVisibility(VISIBLE);
        // Laid out at once, so a bar that a running hide has shifted comes back to rest.
        requestLayout();
        if (isAnimated) {

            // Both flags were just cleared, so this check passes on every animated call.
            if (!isTabBarShowing) {
                isTabBarShowing = true;
                mTabBarAnimationOffset = 0;
                // The offset runs from the bar's height down to 0, sliding the bar up from below
                // the bottom edge into place.
                ValueAnimator animator = ValueAnimator.ofInt(mTabLayout.getHeight(), 0)
                        .setDuration(TAB_BAR_DURATION);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isTabBarShowing) {
                            LogUtil.e("maga", "isShowing");
                            mTabBarAnimationOffset = (Integer) animation.getAnimatedValue();
                            requestLayout();
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the flag makes onLayout and onMeasure ignore the offset, which
                        // now equals 0.
                        if (isTabBarShowing) {
                            isTabBarShowing = false;
                            requestLayout();
                        }
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * The UIPopUp class
     */
    public static abstract class UIPopUp extends ViewGroup {

        /**
         * Set by PopupLayer when this popup is shown; until then dismiss does nothing.
         */
        private PopupLayer mParent;

        /**
         * construct method
         *
         * @param context
         */
        public UIPopUp(Context context) {
            super(context);
        }

        /**
         * dismiss self from activity root view
         */
        protected void dismiss() {
            if (mParent != null) mParent.hide();
        }

        void setParentLayer(PopupLayer layerView) {
            mParent = layerView;
        }

    }

    /*
     * PopupLayer
     */
    class PopupLayer extends ViewGroup {

        /**
         * Only one popup is shown at a time. While this is set, further popup calls return without
         * effect.
         */
        private boolean isPopup;
        /**
         * isEntering and isExiting mark which background animation currently owns the colour; each
         * animation's listeners check their own flag and stop once the other starts.
         */
        private boolean isEntering;
        private boolean isExiting;
        private UIPopUp mPopupView;

        private Rect mRect = new Rect();
        private Rect mContainerRect = new Rect();

        public PopupLayer(Context context) {
            super(context);
            setWillNotDraw(true);
            // The layer starts hidden and takes no space until a popup is shown.
            setVisibility(GONE);
            setBackgroundColor(0x6f000000);
            // A click that reaches the layer itself rather than the popup child hides everything
            // without animation.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        private void bgEnterAnimation() {
            if (!isEntering) {
                isEntering = true;
                isExiting = false;
                // Blends between two ARGB colours over 250 ms with ArgbEvaluator, updating the
                // layer background each frame.
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                        0x00000000, 0x3f000000).setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isEntering) {
                            int color = (Integer) animation.getAnimatedValue();
                            setBackgroundColor(color);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isEntering) {
                            isEntering = false;
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * Runs only through hide(true), and removes the popup when the fade finishes.
         */
        private void bgExitAnimation() {
            if (!isExiting) {
                isEntering = false;
                isExiting = true;
                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                        0x6f000000, 0x00000000).setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (isExiting) {
                            int color = (Integer) animation.getAnimatedValue();
                            setBackgroundColor(color);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isExiting) {
                            isExiting = false;
                            // The popup child is removed and the flags reset only after the fade
                            // completes.
                            hide(false);
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * popup a ui component to the proper gravity
         *
         * @param popUp   the UI Component to popup
         * @param gravity component gravity in self
         */
        private void popup(UIPopUp popUp, int gravity) {
            // Zero offsets, so the popup sits exactly where the gravity puts it.
            if (popUp != null) popup(popUp, gravity, 0, 0);
        }

        /**
         * popup a ui component to the proper location, the default gravity
         * is {@link Gravity#TOP} | {@link Gravity#LEFT}
         *
         * @param popUp the UI Component to popup
         * @param x     interact with gravity, default {@link Gravity#TOP} | {@link Gravity#LEFT}
         * @param y     interact with gravity, default {@link Gravity#TOP} | {@link Gravity#LEFT}
         */
        private void popup(UIPopUp popUp, int x, int y) {
            // TOP|LEFT makes x and y plain offsets from the layer's top-left corner.
            if (popUp != null) popup(popUp, Gravity.TOP | Gravity.LEFT, x, y);
        }

        /**
         * popup a ui component to the proper gravity and location
         *
         * @param popUp   the UI Component to popup
         * @param gravity component gravity in self
         * @param x       interact with gravity
         * @param y       interact with gravity
         */
        private void popup(UIPopUp popUp, int gravity, int x, int y) {
            // A null popup, or a call while one is already shown, returns without effect.
            if (popUp == null || isPopup) return;
            isPopup = true;
            setVisibility(VISIBLE);
            // checkLayoutParams and the generateLayoutParams overrides make addView give the child
            // PopupLayoutParams, which the cast below relies on.
            addView(popUp);
            mPopupView = popUp;
            mPopupView.setParentLayer(this);
            PopupLayoutParams params = (PopupLayoutParams) popUp.getLayoutParams();
            // Gravity and offsets are stored on the child's params and read back in onLayout on
            // the next layout pass.
            params.gravity = gravity;
            params.x = x;
            params.y = y;
            bgEnterAnimation();
        }

        void hide() {
            // The plain hide closes the popup at once, with no fade.
            hide(false);
        }

        void hide(boolean anim) {
            if (anim) {
                bgExitAnimation();
            } else {
                // Removes the popup child and resets every flag, ready for the next popup call.
                removeAllViews();
                isPopup = false;
                isEntering = false;
                isExiting = false;
                setVisibility(GONE);
            }
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams p) {
            // Rejects any params that are not PopupLayoutParams, so addView converts them through
            // generateLayoutParams.
            return super.checkLayoutParams(p) && p instanceof PopupLayoutParams;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new PopupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams p) {
            return new PopupLayoutParams(p);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int count = getChildCount();
            if (count != 0) {
                // Only the first child is placed, since popup allows one child at a time.
                View child = getChildAt(0);
                if (child.getVisibility() != GONE) {
                    PopupLayoutParams layoutParams = (PopupLayoutParams) child.getLayoutParams();
                    mContainerRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    // With TOP|LEFT, x 100, y 381 and a 300x200 child, mRect becomes (100, 381,
                    // 400, 581).
                    Gravity.apply(layoutParams.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(),
                            mContainerRect, layoutParams.x, layoutParams.y, mRect);
                    child.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The children get the layer's own specs, which the root makes EXACTLY full size, so a
            // popup can be at most as large as the layer.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            LogUtil.e("MAGA", "PopupLayer height: " + MeasureSpec.getSize(heightMeasureSpec)
                    + "; calc height: " + getMeasuredHeight());
        }

        /**
         * PopupLayoutParams
         */
        class PopupLayoutParams extends MarginLayoutParams {

            /**
             * Gravity flags and offsets passed to Gravity.apply in onLayout.
             */
            int gravity;
            int x;
            int y;

            public PopupLayoutParams(int width, int height) {
                super(width, height);
            }

            /**
             * Used by generateLayoutParams; gravity, x and y start at 0 until popup sets them.
             */
            public PopupLayoutParams(LayoutParams source) {
                super(source);
            }

            public PopupLayoutParams(MarginLayoutParams source) {
                super(source);
            }

        }

    }

    /**
     * TabContainer
     */
    class TabContainer extends ViewGroup {

        public TabContainer(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Every visible child is placed at the same padded top-left corner, so children stack
            // on top of one another rather than side by side.
            final int count = getChildCount();
            final int startLeft = getPaddingLeft();
            int left = startLeft;
            int top = getPaddingTop();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == GONE) {
                    continue;
                }
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Each child is measured against the container's exact specs from
            // ActivityRootView.onMeasure.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            LogUtil.e("MAGA", "TabContainer height: " + MeasureSpec.getSize(heightMeasureSpec)
                    + "; calc height: " + getMeasuredHeight());
        }


    }

}
