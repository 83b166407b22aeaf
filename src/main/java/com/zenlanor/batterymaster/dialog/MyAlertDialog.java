package com.zenlanor.batterymaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenlanor.batterymaster.R;

/**
 * Dialog whose title, message, buttons and custom view are managed by MyAlertController. The
 * Builder collects settings in AlertParams and copies them into the controller in create().
 */
public class MyAlertDialog extends Dialog implements DialogInterface {

	public static class Builder {

		/**
		 * All builder settings live here. No dialog sees them until create() or reApply() copies
		 * them into a controller.
		 */
		private final MyAlertController.AlertParams P;
		private int mTheme;

		public Builder(Context context) {
			this(context, R.style.AlertDialog);
		}

		public Builder(Context context, int themeResId) {
			P = new MyAlertController.AlertParams(context);
			mTheme = themeResId;
		}

		public MyAlertDialog create() {
			// The one-argument Builder constructor supplies R.style.AlertDialog as the theme.
			final MyAlertDialog dialog = new MyAlertDialog(P.mContext, mTheme);
			// Params are copied into the controller here. The window content is built later, in
			// onCreate through installContent(), on the first show.
			P.apply(dialog.mAlert);
			dialog.setCancelable(P.mCancelable);

			// touching outside cancels only when the dialog is cancelable
			dialog.setCanceledOnTouchOutside(P.mCancelable);

			// The cancel listener is passed through even when null. The key listener is only set
			// when one was given.
			dialog.setOnCancelListener(P.mOnCancelListener);
			if (P.mOnKeyListener != null) {
				dialog.setOnKeyListener(P.mOnKeyListener);
			}
			return dialog;
		}

		/**
		 * Copies the current params into an existing dialog's controller. Cancelable,
		 * outside-touch and listener settings from create() are left unchanged.
		 */
		public void reApply(MyAlertDialog dialog) {
			P.apply(dialog.mAlert);
		}

		public Builder setCancelable(boolean b) {
			P.mCancelable = b;
			return this;
		}

		public Builder setContentBg(int resId) {
			P.mBgId = resId;
			return this;
		}

		public Builder setContentClickListen(View.OnClickListener l) {
			P.mListener = l;
			return this;
		}

		/**
		 * Set the color of the custom panel.
		 */
		public Builder setCustomPanelColor(int color) {
			P.mCustomPanelColor = color;
			return this;
		}

		public Builder setIcon(int iconId) {
			P.mIconId = iconId;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			P.mIcon = icon;
			return this;
		}

		/**
		 * Sets whether the dialog is forced to use an inverse background.
		 * 
		 * @param useInverseBackground
		 *            {@code true} to use inverse background, {@code false} to
		 *            use the default background
		 */
		public Builder setInverseBackgroundForced(boolean useInverseBackground) {
			P.mForceInverseBackground = useInverseBackground;
			return this;
		}

		/**
		 * Set the displayed message in the dialog.
		 */
		public Builder setMessage(CharSequence message) {
			P.mMessage = message;
			return this;
		}

		/**
		 * Set the displayed message in the dialog.
		 */
		public Builder setMessage(int messageId) {
			// The resource text is resolved now, through the builder's context. A later setMessage
			// call overwrites it, whichever overload is used.
			P.mMessage = P.mContext.getText(messageId);
			return this;
		}

		public Builder setNegativeBtnFakeBold(boolean isFakeBold) {
			P.mIsNegativeButtonFakeBold = isFakeBold;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 */
		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = P.mContext.getText(textId);
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 */
		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButtonAutoDismiss(boolean autoDismiss) {
			P.mbAutoDismissNeg = autoDismiss;
			return this;
		}

		public Builder setNegativeButtonBg(int resId) {
			P.mNegativeBgId = resId;
			return this;
		}

		public Builder setNegativeButtonTextColor(int color) {
			P.mNegativeTxtColorId = color;
			return this;
		}

		public Builder setNegativeButtonTextColor(ColorStateList colorStateList) {
			P.mNegativeTxtColorStateList = colorStateList;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener onCancelListener) {
			P.mOnCancelListener = onCancelListener;
			return this;
		}

		/**
		 * Sets an optional OnKeyListener for the dialog.
		 */
		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			P.mOnKeyListener = onKeyListener;
			return this;
		}

		public Builder setPositiveBtnFakeBold(boolean isFakeBold) {
			P.mIsPositiveButtonFakeBold = isFakeBold;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 */
		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = P.mContext.getText(textId);
			P.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 */
		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButtonAutoDismiss(boolean autoDismiss) {
			P.mbAutoDismissPos = autoDismiss;
			return this;
		}

		public Builder setPositiveButtonBg(int resId) {
			P.mPositiveBgId = resId;
			return this;
		}

		public Builder setPositiveButtonTextColor(int color) {
			P.mPositiveTxtColorId = color;
			return this;
		}

		public Builder setPositiveButtonTextColor(ColorStateList colorStateList) {
			P.mPositiveTxtColorStateList = colorStateList;
			return this;
		}

		/**
		 * Sets the recycle-on-measure flag for this dialog.
		 */
		public Builder setRecycleOnMeasureEnabled(boolean enabled) {
			P.mRecycleOnMeasure = enabled;
			return this;
		}

		/**
		 * Set the title using the given resource id.
		 */
		public Builder setTitle(int titleId) {
			P.mTitle = P.mContext.getText(titleId);
			return this;
		}

		/**
		 * Set the title displayed in the {@link Dialog}.
		 */
		public Builder setTitle(CharSequence title) {
			P.mTitle = title;
			return this;
		}

		/**
		 * Set up the title text color of the dialog.
		 */
		public Builder setTitleTextColor(int color) {
			P.mColorId = color;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the dialog.
		 * 
		 * @param view
		 *            The view to use as the contents of the dialog.
		 */
		public Builder setView(View view) {
			// Clears the spacing flag, so spacing set earlier through the five-argument overload
			// no longer applies.
			P.mView = view;
			P.mViewSpacingSpecified = false;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the dialog, specifying the
		 * spacing to appear around that view.
		 * 
		 * @param view
		 *            The view to use as the contents of the dialog.
		 * @param viewSpacingLeft
		 *            Spacing between the left edge of the view and the dialog
		 *            frame
		 * @param viewSpacingTop
		 *            Spacing between the top edge of the view and the dialog
		 *            frame
		 * @param viewSpacingRight
		 *            Spacing between the right edge of the view and the dialog
		 *            frame
		 * @param viewSpacingBottom
		 *            Spacing between the bottom edge of the view and the dialog
		 *            frame
		 */
		public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
				int viewSpacingRight, int viewSpacingBottom) {
			P.mView = view;
			P.mViewSpacingSpecified = true;
			P.mViewSpacingLeft = viewSpacingLeft;
			P.mViewSpacingTop = viewSpacingTop;
			P.mViewSpacingRight = viewSpacingRight;
			P.mViewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Returns the dialog even if MyAlertDialog.show() skipped it because the Activity is
		 * finishing.
		 */
		public MyAlertDialog show() {
			MyAlertDialog alertDialog = create();
			alertDialog.show();
			return alertDialog;
		}

		/**
		 * Overrides the outside-touch flag that create() took from mCancelable. On Android,
		 * passing true also makes the dialog cancelable, even if the builder set it false.
		 */
		public MyAlertDialog showIsOutsideCancelable(boolean isOutsideCancelable) {
			MyAlertDialog alertDialog = create();
			alertDialog.setCanceledOnTouchOutside(isOutsideCancelable);
			alertDialog.show();
			return alertDialog;
		}

		/**
		 * Sets a status for title arrow.
		 */
		public Builder showTitleArrow() {
			P.mshowTitleArrow = true;
			return this;
		}

	}

	/**
	 * Kept so show() can check whether the owning Activity is finishing.
	 */
	private Context mContext;

	public MyAlertController mAlert;

	public MyAlertDialog(Context context) {
		this(context, R.style.AlertDialog);
	}

	protected MyAlertDialog(Context context, int theme) {
		super(context, theme);
		// The controller is created here, so it already exists for the Builder's apply() and for
		// onCreate.
		mAlert = new MyAlertController(this, getWindow());
		mContext = context;
	}

	/**
	 * Gets one of the buttons used in the dialog.
	 * 
	 * @param whichButton
	 *            The identifier of the button that should be returned. For
	 *            example, this can be
	 *            {@link android.app.AlertDialog#BUTTON_POSITIVE}.
	 */
	public Button getButton(int whichButton) {
		return mAlert.getButton(whichButton);
	}

	public MyAlertController getMyAlertController() {
		return mAlert;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the dialog's views from the controller state after the base dialog is set up.
		mAlert.installContent();
	}

	/**
	 * Lets the controller handle the key first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result from the controller consumes the key, and the default Dialog handling,
		// such as back to cancel, does not run.
		if (mAlert.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same order as onKeyDown: the controller first, then the default handling.
		if (mAlert.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Set a listener to be invoked when a button of the dialog is pressed.
	 * 
	 * @param whichButton
	 *            Which button, can be one of
	 *            {@link DialogInterface#BUTTON_POSITIVE},
	 *            {@link DialogInterface#BUTTON_NEGATIVE}, or
	 *            {@link DialogInterface#BUTTON_NEUTRAL}
	 * @param text
	 *            The text to display in the button.
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener) {
		// The listener and the Message are alternatives, so the unused one is passed as null.
		mAlert.setButton(whichButton, text, listener, null);
	}

	public void setButton(int whichButton, CharSequence text, Message msg) {
		mAlert.setButton(whichButton, text, null, msg);
	}

	/**
	 * Set a listener to be invoked when button 1 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 1.
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, DialogInterface.OnClickListener)}
	 *             with {@link DialogInterface#BUTTON_POSITIVE}.
	 */
	@Deprecated
	public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// The deprecated numbered forms map button 1 to positive, 2 to negative and 3 to neutral.
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	/**
	 * Set a message to be sent when button 1 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 1.
	 * @param msg
	 *            The {@link android.os.Message} to be sent when button 1 is
	 *            pressed.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, android.os.Message)}
	 *             with {@link DialogInterface#BUTTON_POSITIVE}.
	 */
	@Deprecated
	public void setButton(CharSequence text, Message msg) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, msg);
	}

	/**
	 * Set a listener to be invoked when button 2 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 2.
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, DialogInterface.OnClickListener)}
	 *             with {@link DialogInterface#BUTTON_NEGATIVE}.
	 */
	@Deprecated
	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * Set a message to be sent when button 2 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 2.
	 * @param msg
	 *            The {@link android.os.Message} to be sent when button 2 is
	 *            pressed.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, android.os.Message)}
	 *             with {@link DialogInterface#BUTTON_NEGATIVE}.
	 */
	@Deprecated
	public void setButton2(CharSequence text, Message msg) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, msg);
	}

	/**
	 * Set a listener to be invoked when button 3 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 3.
	 * @param listener
	 *            The {@link DialogInterface.OnClickListener} to use.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, DialogInterface.OnClickListener)}
	 *             with {@link DialogInterface#BUTTON_NEUTRAL}.
	 */
	@Deprecated
	public void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	/**
	 * Set a message to be sent when button 3 of the dialog is pressed.
	 * 
	 * @param text
	 *            The text to display in button 3.
	 * @param msg
	 *            The {@link android.os.Message} to be sent when button 3 is
	 *            pressed.
	 * 
	 * @deprecated Use
	 *             {@link #setButton(int, CharSequence, android.os.Message)}
	 *             with {@link DialogInterface#BUTTON_NEUTRAL}.
	 */
	@Deprecated
	public void setButton3(CharSequence text, Message msg) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, msg);
	}

	public void setMessage(CharSequence message) {
		mAlert.setMessage(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The base call updates the window title, and the controller updates its own title view.
		// Both are needed to keep them in step.
		super.setTitle(title);
		mAlert.setTitle(title);
	}

	public void setTitleTextColor(int titleColorId) {
		mAlert.setTitleTextColor(titleColorId);
	}

	public void setTitleIcon(int iconId) {
		mAlert.setTitleIcon(iconId);
	}

	public void setView(View view) {
		mAlert.setView(view);
	}

	public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
			int viewSpacingRight, int viewSpacingBottom) {
		mAlert.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
				viewSpacingBottom);
	}

	/*
	 * Does not show the dialog when the owning activity is finishing.
	 */
	@Override
	public void show() {
		// The dialog is shown unless the context is an Activity that is finishing. Any other
		// context always shows.
		boolean showDialog = true;
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing())
				showDialog = false;
		}
		if (showDialog) {
			super.show();
		}
	}
}
