/*
 * Shows a title with a red count and a grid of application icons, five per row, fed by
 * setProcesses. Icons are loaded on one background thread and each is added on the UI thread after
 * a growing delay. Once the last one arrives, hideRow animates away the first row, removes it,
 * slides the rest up one row and schedules itself again, until no icons remain. onMeasure derives
 * icon size and spacing from a fifth of the width and mScale, which onLayout then uses to place
 * the title and the rows. Detaching sets isShutdown and stops the executor; the loader and every
 * posted task check that flag.
 */
package com.zenlanor.batterymaster.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.ProcessBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanDisplayView extends ViewGroup {

    /**
     * Milliseconds added to each successive icon's post delay.
     */
    private static final int       ADD_INTERVAL_TIME = 250;
    private int                    mIconPaddingTop;
    private int                    mIconPadding;
    private int                    mIconSize;

    private List<ImageView>        mIconViews        = new ArrayList<>();
    private int                    mIconPaddingLeft;
    /**
     * Ratio of icon size to icon size plus padding, both from dimensions; for example 48 / (48 +
     * 12) = 0.8 of each fifth of the width goes to the icon.
     */
    private float                  mScale;
    private TextView               mTitleView;
    private String                 mTitleString;
    private int                    mTitlePaddingLeft;
    private int                    mTitlePaddingTop;

    private List<ProcessBean>      mProcesses        = new ArrayList<>();

    private StringBuilder          mBuilder          = new StringBuilder();
    /**
     * A single thread runs icon loads one at a time and in order, so tasks from repeated
     * setProcesses calls queue behind each other.
     */
    ExecutorService                mExecutor         = Executors.newSingleThreadExecutor();

    /**
     * 不在显示时候标记，是否停止所有操作
     */
    private volatile boolean       isShutdown        = false;

    /**
     * 已安排添加的图标序号，用于计算异步添加图标的延迟
     */
    private int                    mAddCount;

    /**
     * 是否有删除某一行
     */
    boolean                        mRowRemoved;

    public ScanDisplayView(Context context) {
        super(context);
        init();
    }

    public ScanDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanDisplayView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Animates the first row (up to five icons) shrinking, fading and spinning twice over 600 ms,
     * then removes it in the listener.
     */
    private void hideRow() {
        AnimatorSet set = null;
        for (int i = 0; i < 5; i++) {
            if (i < mIconViews.size()) {
                View view = mIconViews.get(i);
                set = new AnimatorSet();
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 0, 2 * 360);
                set.setDuration(600);
                set.setInterpolator(new DecelerateInterpolator());
                set.play(scaleXAnim).with(scaleYAnim).with(alphaAnim).with(rotationAnim);
                set.start();
            }
        }
        // Stays null when no icons remain, which ends the self-rescheduling cycle; the listener
        // goes on the last set only, as all sets share the same duration.
        if (set != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    int count = 0;
                    for (int i = 0; i < 5; i++) {
                        if (i < mIconViews.size()) {
                            View view = mIconViews.get(i);
                            removeView(view);
                            count++;
                        }
                    }
                    // Drops the removed views from the front so index 0 is again the first icon of
                    // the top row.
                    mIconViews = mIconViews.subList(count, mIconViews.size());
                    // The title count falls to the icons still shown.
                    setTitle(mIconViews.size());
                    mRowRemoved = true;
                    // After relayout every remaining icon sits one row higher; starting each at
                    // translationY of one row height and animating to 0 makes them slide up
                    // instead of jumping.
                    requestLayout();
                    for (int i = 0; i < mIconViews.size(); i++) {
                        if (i < mIconViews.size()) {
                            View view = mIconViews.get(i);
                            ObjectAnimator iconAnim = ObjectAnimator.ofFloat(view, "translationY",
                                    mIconSize + mIconPaddingTop, 0);
                            iconAnim.setDuration(300).start();
                        }
                    }
                    // Schedules the next row's removal 600 ms after this one ends.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideRow();
                        }
                    }, 600);

                }
            });
        }
    }

    private void init() {
        // The group draws nothing itself; only its children draw.
        setWillNotDraw(true);
        mTitlePaddingLeft = getResources()
                .getDimensionPixelOffset(R.dimen.scan_display_title_padding_left);
        mTitlePaddingTop = getResources()
                .getDimensionPixelOffset(R.dimen.scan_display_title_padding_top);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.scan_display_icon_size);
        mScale = (float) iconSize / (iconSize + getResources()
                .getDimensionPixelSize(R.dimen.scan_display_icon_padding));
        mTitleString = getResources().getString(R.string.scan_label);
        mTitleView = new TextView(getContext());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.scan_display_title_size));
        mTitleView.setTextColor(0xFF999999);
        addView(mTitleView);
    }

    private void setTitle(int count) {
        mBuilder.setLength(0);
        // Builds HTML so the count renders red after the label, for example the label followed by
        // " 12" in #fe515f.
        mBuilder.append(mTitleString).append("<font color='#fe515f'> ").append(count).append(
                "</font>");
        mTitleView.setText(Html.fromHtml(mBuilder.toString()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before shutdownNow so the loader loop and any already-posted add tasks
        // see it and stop.
        isShutdown = true;
        mExecutor.shutdownNow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The title sits at its own padding; icons start below it, separated by mIconPaddingTop.
        int left = mTitlePaddingLeft;
        int top = mTitlePaddingTop;
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            mTitleView.layout(left, top, mTitleView.getMeasuredWidth() + left,
                    top + mTitleView.getMeasuredHeight());
            top += mTitleView.getMeasuredHeight() + mIconPaddingTop;
        }
        left = mIconPaddingLeft;
        int rowIndex = 0;
        final int ROW_SIZE = 5;
        if (mIconViews != null && mIconViews.size() != 0) {
            int size = mIconViews.size();
            for (int i = 0; i < size; i++) {
                // Every fifth icon starts a new row: at i = 5, rowIndex becomes 1, left returns to
                // mIconPaddingLeft and top moves down by one icon plus padding.
                if (i % ROW_SIZE == 0) {
                    rowIndex = i / ROW_SIZE;
                    if (rowIndex > 0) {
                        left = mIconPaddingLeft;
                        top += mIconSize + mIconPaddingTop;
                    }
                }
                View child = mIconViews.get(i);
                child.layout(left, top, left + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
                // With a 500 px width and mScale 0.8, icons are 80 px with 20 px gaps, so the x
                // positions are 10, 110, 210, 310 and 410.
                left += mIconPadding + mIconSize;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Each of the five columns gets width / 5, of which mIconSize is the icon and the
        // remainder is the gap; half the gap is used as the left and top margin.
        int itemSpace = width / 5;
        mIconSize = (int) (itemSpace * mScale);
        mIconPadding = itemSpace - mIconSize;
        mIconPaddingLeft = mIconPaddingTop = mIconPadding / 2;
        if (mTitleView != null && mTitleView.getVisibility() != GONE) {
            // The title is measured at exactly the full width, with the parent's height spec.
            measureChild(mTitleView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
        // Together with MATCH_PARENT layout params, this exact spec makes every icon a square of
        // mIconSize.
        int iconMeasureSpec = MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY);
        for (ImageView view : mIconViews) {
            if (view.getVisibility() != GONE) {
                measureChild(view, iconMeasureSpec, iconMeasureSpec);
            }
        }
    }

    /**
     * Copies the list, then loads icons on a single background thread. Each icon is posted to the
     * UI thread 250 ms after the previous one (0, 250, 500 ms…). Null beans and beans without
     * application info are left out of the copy and take no delay slot. When the icon count reaches
     * the process count, row removal starts 500 ms later. A null list, or a view that has been
     * detached, is ignored.
     */
    public void setProcesses(List<ProcessBean> processes) {
        if (processes == null || isShutdown) {
            return;
        }

        // mProcesses holds the filtered list whose size decides, on the UI thread, when the last
        // icon has arrived.
        mProcesses.clear();
        for (ProcessBean processBean : processes) {
            if (processBean != null && processBean.getApplicationInfo() != null) {
                mProcesses.add(processBean);
            }
        }
        // The background task iterates its own copy, so a later call that clears mProcesses does
        // not alter the list being loaded.
        final List<ProcessBean> beans = new ArrayList<>(mProcesses);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAddCount = 0;
                // Icons are loaded here, on the executor thread, not on the UI thread.
                PackageManager pm = CBMasterApplication.getInstance().getPackageManager();
                for (ProcessBean processBean : beans) {
                    if (isShutdown) {
                        break;
                    }
                    if (processBean == null || processBean.getApplicationInfo() == null) {
                        continue;
                    }
                    final Drawable icon = processBean.getApplicationInfo().loadIcon(pm);
                    // Checked again after the load, because detaching may happen while loadIcon is
                    // running.
                    if (isShutdown) {
                        break;
                    }
                    // The delay grows with the icon's position in the list: the third icon
                    // (mAddCount 2) waits 500 ms after it is posted.
                    final int delayTime = mAddCount * ADD_INTERVAL_TIME;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShutdown) {
                                ImageView imageView = new ImageView(getContext());
                                imageView.setImageDrawable(icon);
                                addView(imageView);
                                LayoutParams params = imageView.getLayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                params.height = LayoutParams.MATCH_PARENT;
                                mIconViews.add(imageView);
                                int size = mIconViews.size();
                                setTitle(size);
                                // Reaching the filtered count means this was the last icon of the
                                // batch.
                                if (size == mProcesses.size()) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideRow();
                                        }
                                    }, 500);
                                }
                            }
                        }
                    }, delayTime);
                    mAddCount++;
                }
            }
        });
    }

}
