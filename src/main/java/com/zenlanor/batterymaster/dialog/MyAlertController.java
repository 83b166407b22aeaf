/*
 * Builds the body of a custom alert dialog inside a given Window from the my_alert_dialog layout.
 * Settings are stored first, either through the setters or copied in one pass by
 * AlertParams.apply. installContent then sizes the window, sets its content and runs setupView,
 * which reads those fields once to fill in the title, icon, arrow, message, custom view and
 * buttons. Button clicks go through one shared listener. It sends the button's stored Message to
 * ButtonHandler, which calls the DialogInterface.OnClickListener and, unless auto-dismiss is
 * turned off for that button, dismisses the dialog. Configure everything before installContent:
 * only the title, icon, title color, arrow and message setters also update views that are already
 * bound.
 */
package com.zenlanor.batterymaster.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.utils.DimenUtils;

import java.lang.ref.WeakReference;

public class MyAlertController {

	private final DialogInterface mDialogInterface;
	private final Window mWindow;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private TextView mMessageView;
	private TextView mTitleView;
	private ImageView mTitleIconIv;
	private ImageView mTitleIconArrow;
	private int mIconId;
	/**
	 * Passed straight to setTextColor as a color value, not looked up as a resource; 0 means
	 * unset.
	 */
	private int mColorId;
	private ScrollView mScrollView;
	private int mResId = 0;
	/**
	 * -1000 is the "not set" sentinel checked by setupContent and AlertParams.apply, so any real
	 * color, including 0 (transparent), can be applied.
	 */
	private int mCustomPanelColor = -1000;
	/**
	 * Used as a color value; 0 means unset, so a fully transparent text color cannot be chosen
	 * through this field.
	 */
	private int mPosTextColorId;
	private int mNegTextColorId;
	private int mNegResId;
	private int mPosResId;

	/**
	 * Applied after the int colors in setupContent, so a state list wins when both are given.
	 */
	private ColorStateList mPositiveTxtColorStateList;
	private ColorStateList mNegativeTxtColorStateList;
	private boolean mShowArrow;
	private boolean mIsNegativeButtonFakeBold;
	private boolean mIsPositiveButtonFakeBold;

	private View.OnClickListener mContentClickListener;
	private Button mButtonPositive;
	private CharSequence mButtonPositiveText;
	/**
	 * Template message; each click sends a copy, so the template stays usable for later clicks.
	 */
	private Message mButtonPositiveMessage;

	private Button mButtonNegative;
	private CharSequence mButtonNegativeText;
	private Message mButtonNegativeMessage;
	/**
	 * A ButtonHandler, bound to the looper of the thread that built the controller.
	 */
	private Handler mHandler;
	private View mView;
	private int mViewSpacingLeft;
	private int mViewSpacingTop;
	private int mViewSpacingRight;
	private int mViewSpacingBottom;
	/**
	 * Decides whether setupView pads customPanel with the four spacing values.
	 */
	private boolean mViewSpacingSpecified = false;

	/**
	 * Per-button auto-dismiss flags; in this class only AlertParams.apply changes them.
	 */
	private boolean mbAutoBtnPosDismiss = true;
	private boolean mbAutoBtnNegDismiss = true;

	/**
	 * Shared by both buttons. A button with no Message still dismisses, because autoDismiss starts
	 * true. Example: a positive listener with mbAutoBtnPosDismiss false calls the listener and
	 * leaves the dialog open.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Message m = null;// 点击消息
			boolean autoDismiss = true;// 点击后，对话框关闭
			if ((v == mButtonPositive) && (mButtonPositiveMessage != null)) {
				// A copy is sent because a dispatched Message is recycled by its Looper; sending
				// the template itself would break the next click.
				m = Message.obtain(mButtonPositiveMessage);
				autoDismiss = mbAutoBtnPosDismiss;
			} else if ((v == mButtonNegative) && (mButtonNegativeMessage != null)) {
				m = Message.obtain(mButtonNegativeMessage);
				autoDismiss = mbAutoBtnNegDismiss;
			}
			if (m != null) {
				m.sendToTarget();
			}

			if (autoDismiss) {
				// When the click message also targets mHandler, as the one built by setButton
				// does, it is queued first, so the listener runs before the dismiss.
				mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface).sendToTarget();
			}
		}
	};

	/**
	 * Holds the dialog weakly so that a queued handler does not keep it alive; the dismiss path
	 * uses the strong reference carried in msg.obj instead.
	 */
	private static final class ButtonHandler extends Handler {
		private static final int MSG_DISMISS_DIALOG = 1;
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// BUTTON1 to BUTTON3 equal the negative constants BUTTON_POSITIVE, BUTTON_NEGATIVE and
			// BUTTON_NEUTRAL, so they never clash with MSG_DISMISS_DIALOG (1).
			case DialogInterface.BUTTON1:
			case DialogInterface.BUTTON2:
			case DialogInterface.BUTTON3:
				((DialogInterface.OnClickListener)msg.obj).onClick(mDialog.get(), msg.what);
				break;
			case MSG_DISMISS_DIALOG:
				((DialogInterface)msg.obj).dismiss();
			}
		}
	}

	public MyAlertController(DialogInterface di, Window window) {

		mDialogInterface = di;
		mWindow = window;
		mHandler = new ButtonHandler(di);
	}

	/**
	 * Depth-first search that visits children from last to first and stops at the first view
	 * reporting itself as a text editor. installContent uses the result to choose input-method
	 * window flags.
	 */
	static boolean containsTextEditor(View v) {
		if (v.onCheckIsTextEditor()) {
			// Text Editors are a sure sign;
			return true;
		}

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;

			int i = vg.getChildCount();
			while (i > 0) {
				i -= 1;
				if (containsTextEditor(vg.getChildAt(i))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true when at least one button has non-empty text. Bit 1 marks the positive button
	 * and bit 2 the negative one; for example, text on the negative button only gives 2.
	 */
	private boolean setupButtons() {
		boolean hasButtons = false;
		// bit 1: positive button shown, bit 2: negative button shown
		int whichButtons = 0;

		{
			// The layout must contain button1 and button2; a missing view would fail on the next
			// line.
			mButtonPositive = (Button)mWindow.findViewById(R.id.button1);
			mButtonPositive.setOnClickListener(mButtonClickListener);

			if (TextUtils.isEmpty(mButtonPositiveText)) {
				mButtonPositive.setVisibility(View.GONE);
			} else {
				mButtonPositive.setText(mButtonPositiveText);
				mButtonPositive.setVisibility(View.VISIBLE);
				whichButtons |= 1;
			}
		}

		{
			mButtonNegative = (Button)mWindow.findViewById(R.id.button2);
			mButtonNegative.setOnClickListener(mButtonClickListener);

			if (TextUtils.isEmpty(mButtonNegativeText)) {
				mButtonNegative.setVisibility(View.GONE);
			} else {
				mButtonNegative.setText(mButtonNegativeText);

				mButtonNegative.setVisibility(View.VISIBLE);
				whichButtons |= 2;
			}
		}

		if (whichButtons == 1) {
			mButtonNegative.setVisibility(View.GONE);
		} else if (whichButtons == 2) {
			mButtonPositive.setVisibility(View.GONE);
		}

		hasButtons = (whichButtons != 0);
		return hasButtons;
	}

	/**
	 * Applies message text and all stored content and button styling before setupButtons sets the
	 * button labels.
	 */
	private void setupContent() {
		mScrollView = (ScrollView)mWindow.findViewById(R.id.scrollView);
		mScrollView.setFocusable(false);

		mMessageView = (TextView)mWindow.findViewById(R.id.message);
		// If the layout has no message view, every styling step below is skipped, button colors
		// and bold included.
		if (mMessageView == null) {
			return;
		}
		if (mMessage != null) {
			mMessageView.setText(mMessage);
			// A message replaces whatever background the scroll view had in the layout.
			mWindow.findViewById(R.id.scrollView).setBackgroundDrawable(null);
		}

		if (mResId != 0) {
			LinearLayout layout = (LinearLayout)mWindow.findViewById(R.id.content_layout);
			layout.setBackgroundResource(mResId);
			// A custom content background also gets 15dp of horizontal padding, converted to
			// pixels by DimenUtils.
			int size = DimenUtils.dp2px(15.0F);
			layout.setPadding(size, 0, size, 0);
		}
		if (mContentClickListener != null) {
			mWindow.findViewById(R.id.content_layout).setOnClickListener(mContentClickListener);
		}
		if (mCustomPanelColor != -1000) {
			mWindow.findViewById(R.id.customPanel).setBackgroundColor(mCustomPanelColor);
			// A transparent panel color also clears the inner content_layout_ll background.
			if (mCustomPanelColor == 0) {
				mWindow.findViewById(R.id.content_layout_ll).setBackgroundColor(mCustomPanelColor);
			}
		}

		if (mNegResId != 0) {
			mWindow.findViewById(R.id.button2).setBackgroundResource(mNegResId);
		}
		if (mPosResId != 0) {
			mWindow.findViewById(R.id.button1).setBackgroundResource(mPosResId);
		}

		Button negativeButton = (Button)mWindow.findViewById(R.id.button2);
		Button positiveButton = (Button)mWindow.findViewById(R.id.button1);
		if (mNegTextColorId != 0) {
			negativeButton.setTextColor(mNegTextColorId);
		}
		if (mPosTextColorId != 0) {
			positiveButton.setTextColor(mPosTextColorId);
		}

		if (mPositiveTxtColorStateList != null) {
			positiveButton.setTextColor(mPositiveTxtColorStateList);
		}
		if (mNegativeTxtColorStateList != null) {
			negativeButton.setTextColor(mNegativeTxtColorStateList);
		}
		if (mIsNegativeButtonFakeBold) {
			negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		if (mIsPositiveButtonFakeBold) {
			positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

	}

	/**
	 * An empty or null title hides both the title and content_layout and returns false. The title
	 * color is applied even when the title is hidden.
	 */
	private boolean setupTitle() {
		boolean hasTitle = true;
		mTitleView = (TextView)mWindow.findViewById(R.id.alertTitle);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
			mWindow.findViewById(R.id.content_layout).setVisibility(View.GONE);
			hasTitle = false;
		}
		if (mColorId != 0) {
			mTitleView.setTextColor(mColorId);
		}

		return hasTitle;
	}

	private void setupTitleArrow() {
		mTitleIconArrow = (ImageView)mWindow.findViewById(R.id.iv_arrow_go_home);

		// Only ever shows the arrow; when mShowArrow is false, its visibility is whatever the
		// layout gives it.
		if (mShowArrow) {
			mTitleIconArrow.setVisibility(View.VISIBLE);
		}
	}

	private boolean setupTitleIcon() {
		boolean hasIcon;

		mTitleIconIv = (ImageView)mWindow.findViewById(R.id.iv_dlg_title_icon);

		// A zero id means no icon. The icon is set as the view's background, not its image source.
		hasIcon = (mIconId != 0) ? true : false;

		if (hasIcon) {
			mTitleIconIv.setBackgroundResource(mIconId);
		} else {
			mTitleIconIv.setVisibility(View.GONE);
		}
		return hasIcon;
	}

	/**
	 * With a custom view, the view fills customPanel and the message view is hidden. Without one,
	 * customPanel is hidden, even if setupContent has colored it.
	 */
	private void setupView() {

		setupContent();

		boolean hasButtons = setupButtons();

		setupTitle();

		setupTitleIcon();

		setupTitleArrow();

		final View buttonPanel = mWindow.findViewById(R.id.buttonPanel);
		if (!hasButtons) {
			buttonPanel.setVisibility(View.GONE);
		}
		if (mView != null) {
			FrameLayout customPanel = (FrameLayout)mWindow.findViewById(R.id.customPanel);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			customPanel.addView(mView, lp);
			if (mViewSpacingSpecified) {
				customPanel.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
			}
			if (mMessageView != null) {
				mMessageView.setVisibility(View.GONE);
			}
		} else {
			mWindow.findViewById(R.id.customPanel).setVisibility(View.GONE);

		}
	}

	/**
	 * Only BUTTON1 and BUTTON2 map to buttons, and both stay null until installContent has run
	 * setupButtons.
	 */
	public Button getButton(int whichButton) {
		switch (whichButton) {
		case DialogInterface.BUTTON1:
			return mButtonPositive;

		case DialogInterface.BUTTON2:
			return mButtonNegative;

		default:
			return null;
		}
	}

	public Button getmButtonNegative() {
		return mButtonNegative;
	}

	public void installContent() {
		// requestFeature must come before setContentView, or the platform throws.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		// With no text editor in the custom view, FLAG_ALT_FOCUSABLE_IM keeps the window from
		// needing the soft keyboard.
		if (mView == null || !containsTextEditor(mView)) {
			mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

		mWindow.setContentView(R.layout.my_alert_dialog);

		DisplayMetrics dm = new DisplayMetrics();
		mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int dmWidth = dm.widthPixels;
		int dmHeight = dm.heightPixels;
		WindowManager.LayoutParams params = mWindow.getAttributes();

		// Screens larger than 240x320 pixels get a fixed 300dp width; for example, density 2.0
		// gives 600 px. Smaller screens use the full display width.
		if ((dmWidth > 240) && (dmHeight > 320)) {
			params.width = (int)(300 * density);

		} else {
			params.width = dmWidth;
		}

		params.gravity = Gravity.CENTER;
		mWindow.setAttributes(params);

		setupView();
	}

	/**
	 * Lets arrow and page keys scroll the message. Returns false before installContent has bound
	 * mScrollView.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (mScrollView != null && mScrollView.executeKeyEvent(event));
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (mScrollView != null && mScrollView.executeKeyEvent(event));
	}

	/**
	 * With no explicit Message, the listener is wrapped as what=whichButton and obj=listener for
	 * ButtonHandler. If both are null, clicking only dismisses. Any id other than BUTTON1 or
	 * BUTTON2 throws.
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
		if (msg == null && listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {
		case DialogInterface.BUTTON1:
			mButtonPositiveText = text;
			mButtonPositiveMessage = msg;
			break;

		case DialogInterface.BUTTON2:
			mButtonNegativeText = text;
			mButtonNegativeMessage = msg;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	public void setContentBackgroundId(int id) {
		mResId = id;
	}

	public void setContentClickListener(View.OnClickListener listener) {
		mContentClickListener = listener;
	}

	public void setCustomPanelColor(int color) {
		mCustomPanelColor = color;
	}

	/**
	 * Updates the view directly once setupContent has bound it; before that, the text is only
	 * stored.
	 */
	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	public void setNegativeBackgroudId(int id) {
		mNegResId = id;
	}

	public void setNegativeBtnFakeBold(boolean isFakeBold) {
		mIsNegativeButtonFakeBold = isFakeBold;

	}

	public void setNegativeTxtColor(ColorStateList negativeTxtColorStateList) {
		mNegativeTxtColorStateList = negativeTxtColorStateList;
	}

	public void setNegativeTxtColorId(int id) {
		mNegTextColorId = id;
	}

	public void setPositiveBackgroudId(int id) {
		mPosResId = id;
	}

	public void setPositiveBtnFakeBold(boolean isFakeBold) {
		mIsPositiveButtonFakeBold = isFakeBold;
	}

	public void setPositiveTxtColor(ColorStateList positiveTxtColorStateList) {
		mPositiveTxtColorStateList = positiveTxtColorStateList;
	}

	public void setPositiveTxtColorId(int id) {
		mPosTextColorId = id;

	}

	/**
	 * Passing false never hides an arrow that is already visible.
	 */
	public void setShowTitleArrow(boolean showArrow) {
		mShowArrow = showArrow;
		if (showArrow && mTitleIconArrow != null) {
			mTitleIconArrow.setVisibility(View.VISIBLE);
		}

	}

	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public void setTitleIcon(int id) {
		mIconId = id;
		if (mTitleIconIv != null) {
			mTitleIconIv.setBackgroundResource(id);
		}
	}

	public void setTitleTextColor(int color) {
		mColorId = color;
		if (mTitleView != null) {
			mTitleView.setTextColor(color);
		}
	}

	public void setView(View view) {
		mView = view;
		// Clears any spacing left by the five-argument overload.
		mViewSpacingSpecified = false;
	}

	/**
	 * Set a custom view to be the contents of the Dialog, specifying the
	 * spacing to appear around that view. If a custom view is set, the text
	 * message will not be displayed.
	 *
	 * @see #setView(View)
	 */
	public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		mView = view;
		mViewSpacingSpecified = true;
		mViewSpacingLeft = viewSpacingLeft;
		mViewSpacingTop = viewSpacingTop;
		mViewSpacingRight = viewSpacingRight;
		mViewSpacingBottom = viewSpacingBottom;
	}

	public void setmButtonNegative(Button mButtonNegative) {
		// setupButtons overwrites this field with the layout's button when installContent runs.
		this.mButtonNegative = mButtonNegative;
	}

	/**
	 * Plain holder of dialog settings whose apply method copies them into a controller. Its
	 * defaults match the controller's "unset" values: 0 ids and the -1000 panel color.
	 */
	public static class AlertParams {
		public final Context mContext;
		public final LayoutInflater mInflater;
		public boolean mCancelable;
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		public int mColorId = 0;
		public Drawable mIcon;
		public int mIconId = 0;
		public CharSequence mMessage;
		public CharSequence mTitle;
		public View mView;
		public ColorStateList mNegativeTxtColorStateList;
		public ColorStateList mPositiveTxtColorStateList;

		public int mBgId = 0;
		public int mCustomPanelColor = -1000;
		public int mNegativeBgId = 0;
		public int mPositiveBgId = 0;
		public int mNegativeTxtColorId = 0;
		public int mPositiveTxtColorId = 0;

		public DialogInterface.OnClickListener mOnClickListener;

		public View.OnClickListener mListener;
		public DialogInterface.OnClickListener mNegativeButtonListener;
		public CharSequence mNegativeButtonText;
		public DialogInterface.OnClickListener mPositiveButtonListener;
		public CharSequence mPositiveButtonText;
		public boolean mForceInverseBackground;
		public boolean mbAutoDismissPos = true;
		public boolean mbAutoDismissNeg = true;

		public boolean mRecycleOnMeasure = true;

		public boolean mshowTitleArrow = false;

		public interface OnPrepareListViewListener {

			void onPrepareListView(ListView listView);
		}
		public boolean mIsNegativeButtonFakeBold;
		public boolean mIsPositiveButtonFakeBold;
		public int mViewSpacingLeft;
		public int mViewSpacingTop;
		public int mViewSpacingRight;
		public int mViewSpacingBottom;
		public boolean mViewSpacingSpecified = false;

		public AlertParams(Context context) {
			mContext = context;
			mCancelable = true;
			// The inflater comes from the context's layout inflater system service.
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Must run before installContent, because setupView reads the fields only once. Most
		 * values are copied only when they differ from their defaults. The arrow, bold flags and
		 * content background are always passed, so they overwrite earlier setter calls.
		 */
		public void apply(MyAlertController dialog) {
			if (mIconId != 0) {
				dialog.setTitleIcon(mIconId);
			}
			if (mColorId != 0) {
				dialog.setTitleTextColor(mColorId);
			}

			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}

			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}

			if (mPositiveButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON1, mPositiveButtonText, mPositiveButtonListener, null);
				// The auto-dismiss flags are copied only when that button has text, so button
				// wiring and dismissal stay paired.
				dialog.mbAutoBtnPosDismiss = mbAutoDismissPos;
			}

			if (mNegativeButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON2, mNegativeButtonText, mNegativeButtonListener, null);
				dialog.mbAutoBtnNegDismiss = mbAutoDismissNeg;
			}
			if (mNegativeBgId != 0) {
				dialog.setNegativeBackgroudId(mNegativeBgId);
			}
			if (mPositiveBgId != 0) {
				dialog.setPositiveBackgroudId(mPositiveBgId);
			}

			if (mNegativeTxtColorId != 0) {
				dialog.setNegativeTxtColorId(mNegativeTxtColorId);
			}
			if (mPositiveTxtColorId != 0) {
				dialog.setPositiveTxtColorId(mPositiveTxtColorId);
			}
			if (mPositiveTxtColorStateList != null) {
				dialog.setPositiveTxtColor(mPositiveTxtColorStateList);
			}
			if (mNegativeTxtColorStateList != null) {
				dialog.setNegativeTxtColor(mNegativeTxtColorStateList);
			}

			if (mListener != null) {
				dialog.setContentClickListener(mListener);
			}
			dialog.setShowTitleArrow(mshowTitleArrow);

			dialog.setNegativeBtnFakeBold(mIsNegativeButtonFakeBold);
			dialog.setPositiveBtnFakeBold(mIsPositiveButtonFakeBold);

			// A zero mBgId leaves mResId at 0, so setupContent changes no background.
			dialog.setContentBackgroundId(mBgId);

			// The spacing flag selects the overload, keeping the controller's padding behavior in
			// step with these params.
			if (mView != null) {
				if (mViewSpacingSpecified) {
					dialog.setView(mView, mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
				} else {
					dialog.setView(mView);
				}
			}

			if (mCustomPanelColor != -1000) {
				dialog.setCustomPanelColor(mCustomPanelColor);
			}

		}
	}
}
