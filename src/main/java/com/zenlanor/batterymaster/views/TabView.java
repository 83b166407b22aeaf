/*
 * Text view that draws a square icon above its text, with the pair centred as one block. onDraw
 * tints the icon with the selected or normal colour, depending on isSelected, draws it, then
 * shifts the canvas so the gravity-centred text lands below the icon, mTopPadding lower. The
 * setters called by TabLayout invalidate only when the value actually changes.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class TabView extends AppCompatTextView {
    private int          mIconSize;
    private Drawable     mIcon;
    private int          mTopPadding;
    private int          mSelectColor;
    private int          mNormalColor;

    public TabView(Context context) {
        super(context);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs,
                defStyleAttr);
        init(context);
    }

    /**
     * Runs on every draw with the colour for the current selection state, so the tint always
     * follows isSelected.
     */
    private Drawable getTintDrawable(Drawable drawable, int tintColor){
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, tintColor);
        return drawable;
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // Default icon size in pixels until setIconWidth is called.
        mIconSize = 10;
        mNormalColor = Color.WHITE;
        mSelectColor = Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getLayout() != null) {
            // Height of icon plus text plus gap, less half the first line's descent; for an icon
            // of 40, a layout of 30, a descent of 6 and padding of 8 this is 40 + 30 - 3 + 8 = 75,
            // and in a 120 px view startY becomes 22.
            int totalHeight =
                    mIconSize + getLayout().getHeight() - getLayout().getLineDescent(0) / 2 + mTopPadding;
            int startY = (getHeight() - totalHeight) / 2;
            if (mIcon != null) {
                // Centres the icon horizontally.
                int iconLeft = (getMeasuredWidth() - mIconSize) / 2;
                int tintColor = isSelected() ? mSelectColor : mNormalColor;
                Drawable icon = getTintDrawable(mIcon, tintColor);
                icon.setBounds(iconLeft, startY, iconLeft + mIconSize, startY + mIconSize);
                icon.draw(canvas);
                int textOffset = startY + mIconSize + mTopPadding;
                // Gravity centres the text at textStartY. The translation moves it from there to
                // just below the icon.
                int textStartY = (getMeasuredHeight() - getLayout().getHeight()) / 2;
                // Continuing the example: textOffset is 22 + 40 + 8 = 70 and textStartY is (120 -
                // 30) / 2 = 45, so the text is moved down by 25.
                textOffset -= textStartY;
                canvas.save();
                canvas.translate(0, textOffset);
                super.onDraw(canvas);
                canvas.restore();
            } else {
                // Without an icon the text is drawn at its normal centred position.
                super.onDraw(canvas);
            }
        }
    }

    void setIconWidth(int width) {
        if (mIconSize != width) {
            mIconSize = width;
            invalidate();
        }
    }

    void setSelectColor(int selectColor){
        // Ignored while no icon is set, which is why TabLayout sets the drawable before the
        // colours.
        if (mSelectColor != selectColor && mIcon != null){
            mSelectColor = selectColor;
            invalidate();
        }
    }

    void setTintColor(int tintColor) {
        if (mNormalColor != tintColor && mIcon != null) {
            mNormalColor = tintColor;
            invalidate();
        }
    }

    void setTopDrawable(Drawable topDrawable) {
        // Null is ignored, so once set the icon cannot be cleared through this method.
        if (topDrawable != null && topDrawable != mIcon) {
            mIcon = topDrawable;
            invalidate();
        }
    }

    void setTopPadding(int topPadding) {
        if (mTopPadding != topPadding) {
            mTopPadding = topPadding;
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Counts mIcon as this view's own drawable, so the view accepts invalidation and
        // scheduling requests coming from it.
        return super.verifyDrawable(drawable) || drawable == mIcon;
    }
}
