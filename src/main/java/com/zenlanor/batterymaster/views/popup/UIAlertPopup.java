/*
 * Holds a title, a message and a positive button, plus a negative button that exists only when the
 * longest constructor or setNegative creates it. The click handlers on the buttons read the
 * listener fields at click time, so the setters can replace a listener after construction. The
 * setters return this, so calls can be chained. onMeasure measures every child against the group's
 * own spec.
 */
package com.zenlanor.batterymaster.views.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class UIAlertPopup extends ViewGroup {

    /**
     * The title, message and positive views are created in every constructor, so setTitle,
     * setMessage and setPositive use them without null checks. mNegativeButton stays null until a
     * negative button is requested.
     */
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mPositiveButton;
    private Button mNegativeButton;

    ///////////////////////////////////////////////////////////////////////////
    // listener
    ///////////////////////////////////////////////////////////////////////////
    private View.OnClickListener mPositiveListener;
    /**
     * The click handlers read these fields on each click instead of capturing them, so later
     * setter calls take effect. Either may be null, and then its button does nothing.
     */
    private View.OnClickListener mNegativeListener;

    /**
     * Builds an alert with empty texts and no negative button; the chained setters supply texts
     * and listeners afterwards.
     */
    public UIAlertPopup(@NonNull Context context) {
        super(context);

        mTitleView = new TextView(context);
        addView(mTitleView);

        mMessageView = new TextView(context);
        addView(mMessageView);

        mPositiveButton = new Button(context);
        addView(mPositiveButton);

        // Same late lookup as in the other constructors, so the listener of setPositive runs.
        mPositiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(mPositiveButton);
                }
            }
        });
    }

    /**
     * Alert with only a positive button; the negative button is not created, so setNegative can
     * still add one later.
     */
    public UIAlertPopup(@NonNull Context context, @NonNull String title,
                        @NonNull String message, @NonNull String positive,
                        @Nullable View.OnClickListener onPositiveListener) {
        super(context);

        mPositiveListener = onPositiveListener;
        mNegativeListener = null;

        mTitleView = new TextView(context);
        mTitleView.setText(title);
        addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setText(message);
        addView(mMessageView);

        mPositiveButton = new Button(context);
        mPositiveButton.setText(positive);
        addView(mPositiveButton);

        // The handler passes the button itself to the listener, which is the same view that was
        // clicked.
        mPositiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(mPositiveButton);
                }
            }
        });
    }

    /**
     * Alert with both buttons; the children are added in the order title, message, positive,
     * negative.
     */
    public UIAlertPopup(@NonNull Context context, @NonNull String title,
                        @NonNull String message, @NonNull String positive,
                        @Nullable View.OnClickListener onPositiveListener,
                        @NonNull String negative,
                        @Nullable View.OnClickListener onNegativeListener) {
        super(context);

        mPositiveListener = onPositiveListener;
        mNegativeListener = onNegativeListener;

        mTitleView = new TextView(context);
        mTitleView.setText(title);
        addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setText(message);
        addView(mMessageView);

        mPositiveButton = new Button(context);
        mPositiveButton.setText(positive);
        addView(mPositiveButton);

        mPositiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(mPositiveButton);
                }
            }
        });

        mNegativeButton = new Button(context);
        mNegativeButton.setText(negative);
        addView(mNegativeButton);

        mNegativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(mNegativeButton);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this group's size from the specs alone. Each child is then measured
        // against those same full specs, not against the space the other children leave.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public UIAlertPopup setMessage(@NonNull String msg) {
        mMessageView.setText(msg);
        return this;
    }

    /**
     * Creates the negative button only on the first call and adds it as the last child; later
     * calls just change its text and listener. A null listener leaves the button inert.
     */
    public UIAlertPopup setNegative(@NonNull String text, View.OnClickListener onNegativeListener) {
        if (null == mNegativeButton) {
            mNegativeButton = new Button(getContext());
            addView(mNegativeButton);
            mNegativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeListener != null) {
                        mNegativeListener.onClick(mNegativeButton);
                    }
                }
            });
        }

        mNegativeButton.setText(text);
        mNegativeListener = onNegativeListener;
        return this;
    }

    /**
     * Replaces the text and listener of the button made in the constructor, and the existing click
     * handler picks up the new listener.
     */
    public UIAlertPopup setPositive(@NonNull String text, View.OnClickListener onPositiveListener) {
        mPositiveButton.setText(text);
        mPositiveListener = onPositiveListener;
        return this;
    }

    public UIAlertPopup setTitle(@NonNull String title) {
        mTitleView.setText(title);
        return this;
    }
}
