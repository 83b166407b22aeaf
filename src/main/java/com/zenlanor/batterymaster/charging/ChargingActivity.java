/*
 * Full-screen charging screen shown over the lock screen. It displays the battery percent, an
 * estimated time to full charge, a three-stage status strip and the clock. onCreate reads the
 * starting percent from the launch intent, builds the views, creates the wake lock and registers
 * the battery and time-tick receivers, which onDestroy unregisters. Each battery broadcast updates
 * mPercent and then redraws the percent text, the time estimate and the strip. The screen closes
 * when charging stops, when ChargingDragLayout reports a completed swipe, or when ChargingManager
 * finishes sActivity on screen-off. Launches made from here while the keyguard is locked are
 * stored in ChargingManager's static fields instead of being started.
 */
package com.zenlanor.batterymaster.charging;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BaseActivity;
import com.zenlanor.batterymaster.dialog.ChargeMasterDisableDialog;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.BelugaTracker;
import com.zenlanor.batterymaster.utils.DimenUtils;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.utils.Tracker;
import com.dolphin.ads.mediation.ad.MediationAdItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChargingActivity extends BaseActivity implements
		AdContainerView.OnMoveListener, ChargingDragLayout.OnSuccessListen {

	public static final String TAG = ChargingManager.class.getSimpleName();
	/**
	 * Static handle to the most recently created instance, set in onCreate. ChargingManager
	 * finishes it and sets it to null when the screen turns off.
	 */
	public static Activity sActivity;
	private Context mContext;

	/**
	 * Percent bands for the status strip: up to 60 only the first stage is fully opaque, 61 to 99
	 * also lights the continuous stage, and 100 lights every stage.
	 */
	private static final int BATTERY_SPEED_THRESHOLD = 60;
	private static final int BATTERY_CONTINUOUS_THRESHOLD = 99;
	/**
	 * Estimated minutes needed to charge one percent, used by refreshChargeTimeLeftView.
	 */
	private static final int PERCENT_CHARGE_TIME = 2;

	private TextView mTVPercent;
	private TextView mTVChargeTimeLeft;

	/**
	 * Latest battery level in percent. It starts from the launch intent and is replaced on every
	 * battery broadcast that is not discharging.
	 */
	private int mPercent = 0;

	/**
	 * True while the ad panel is slid up over the status container. onMoveUp and onMoveDown check
	 * it, so each animation runs once per direction.
	 */
	private boolean mScrolledUp = false;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Tracks whether the settings entry is visible, so taps on the settings icon can toggle it.
	 */
	private boolean mSettingsShown = false;

	private ImageView mAppWall;

	private RelativeLayout mAdLayout;
	private RelativeLayout mStatusContainer;
	/**
	 * Measured height of the status container, filled in by a runnable posted after layout. It
	 * stays 0 until then, so a move before the first layout pass shifts the ad panel by mOffset
	 * only.
	 */
	private int mStatusContainerHeight = 0;
	private int mOffset = DimenUtils.dp2px(20);

	MediationAdItem mAdItem;

	/**
	 * ChargingAdRequestListener uses this to choose which ad view to build. Returning false sends
	 * every response to setupChargingAdView.
	 */
	final boolean adSourceIsAdmob() {
		return false;
	}

	/**
	 * Runs BelugaTracker setup off the main thread, then flushes pending Tracker events and
	 * records the create event. The initialized check means a later creation skips all of this.
	 */
	private void initBelugaTrackerAsync() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (!BelugaTracker.initialized()) {
					BelugaTracker.init(getApplicationContext());
					Tracker.DefaultTracker.trackPendingEvents();
					Tracker.DefaultTracker
							.trackOnCreate(getApplicationContext());

				}
				return null;
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initBelugaTrackerAsync();

		sActivity = this;
		// Lets the window appear above the keyguard, asks to dismiss a non-secure keyguard, turns
		// the display on and hides the status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_new_charing);

		mContext = this;
		final Intent intent = getIntent();
		// Starting level supplied by ChargingManager. It is 0 if the extra is missing, and the
		// first battery broadcast replaces it.
		mPercent = intent.getIntExtra(ChargingManager.EXTRA_REMAIN, 0);

		// Runs after mPercent is read, because setupViews displays it and uses it for the status
		// strip.
		setupViews();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dim-screen wake lock that wakes the device when acquired and keeps the screen on briefly
		// after release. It is only acquired in onResume.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE,
				"SimpleTimer");

		resetAdInfo();
		requestChargingAds();

		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the percent, estimate and strip are refreshed right after creation.
		registerBatteryReceiver();
		registerTimeReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering a receiver that is not registered throws, so each call is guarded to let
		// teardown continue.
		if (mBatteryReceiver != null) {
			try {
				unregisterReceiver(mBatteryReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mTimeBroadcastReceiver != null) {
			try {
				unregisterReceiver(mTimeBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key's down event so Back cannot close the charging screen. Other keys
		// and the up event go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerBatteryReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatteryReceiver, filter);
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(mTimeBroadcastReceiver, filter);
	}

	private void requestChargingAds() {
	}

	private void resetAdInfo() {
	}

	final void setupChargingAdView() {
	}

	final void setupChargingAdmobView() {
	}

	private void setupBatteryStatus() {
		if (mPercent <= BATTERY_SPEED_THRESHOLD) {
			findViewById(R.id.horizontal_line_1).setAlpha(0.5f);
			findViewById(R.id.iv_status_continuous).setAlpha(0.5f);
			findViewById(R.id.iv_status_trickle).setAlpha(0.5f);
			findViewById(R.id.horizontal_line_2).setAlpha(0.5f);
			findViewById(R.id.tv_status_continuous).setAlpha(0.5f);
			findViewById(R.id.tv_status_trickle).setAlpha(0.5f);
		} else if (mPercent > BATTERY_SPEED_THRESHOLD
				&& mPercent <= BATTERY_CONTINUOUS_THRESHOLD) {
			findViewById(R.id.horizontal_line_1).setAlpha(1f);
			findViewById(R.id.iv_status_continuous).setAlpha(1f);
			findViewById(R.id.iv_status_trickle).setAlpha(0.5f);
			findViewById(R.id.horizontal_line_2).setAlpha(0.5f);
			findViewById(R.id.tv_status_continuous).setAlpha(1f);
			findViewById(R.id.tv_status_trickle).setAlpha(0.5f);
		} else {
			findViewById(R.id.horizontal_line_1).setAlpha(1f);
			findViewById(R.id.iv_status_continuous).setAlpha(1f);
			findViewById(R.id.iv_status_trickle).setAlpha(1f);
			findViewById(R.id.horizontal_line_2).setAlpha(1f);
			findViewById(R.id.tv_status_continuous).setAlpha(1f);
			findViewById(R.id.tv_status_trickle).setAlpha(1f);
		}
	}

	/**
	 * Shows the estimated time left until the battery is fully charged.
	 * 
	 * @param percent
	 *            the current battery level in percent.
	 * 
	 * */
	private void refreshChargeTimeLeftView(int percent) {
		// The estimate is PERCENT_CHARGE_TIME minutes per missing percent. For example, 37% leaves
		// 63 missing, giving 126 minutes, shown as "2h 6min". Exactly 60 minutes stays "60min"
		// because the hour split needs more than 60.
		int missingPercent = 100 - percent;
		// At 100% the prefix is hidden, the full-battery text is shown and the status container is
		// set to ALPHA.
		if (missingPercent == 0) {
			findViewById(R.id.charging_time_prefix).setVisibility(View.GONE);
			mTVChargeTimeLeft.setText(this.getString(R.string.full_battery));
			mStatusContainer.setAlpha(ALPHA);
		} else {
			findViewById(R.id.charging_time_prefix).setVisibility(View.VISIBLE);
			int minutes = missingPercent * PERCENT_CHARGE_TIME;
			if (minutes > 60) {
				int hour = minutes / 60;
				String content = hour + "h " + (minutes - hour * 60) + "min";
				mTVChargeTimeLeft.setText(content);
			} else {
				String content = minutes + "min";
				mTVChargeTimeLeft.setText(content);
			}
		}
	}

	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A discharging status finishes the screen. Any other status recomputes the percent
			// from level and scale (for example, level 150 on scale 200 gives 75), then refreshes
			// the text, the estimate and the strip.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int status = intent.getIntExtra("status", 0);
				if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					finish();
				} else {
					int rawlevel = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 0);
					mPercent = rawlevel * 100 / scale;
					mTVPercent.setText(mPercent + "");

					refreshChargeTimeLeftView(mPercent);
					setupBatteryStatus();
				}
			}
		}
	};

	/**
	 * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, which
	 * is why registerTimeReceiver registers it at runtime.
	 */
	private BroadcastReceiver mTimeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setupSystemTimeView();
		}
	};

	/**
	 * Binds the views and shows the initial percent, clock and status strip. The time-left text is
	 * not computed here; it waits for the first battery broadcast.
	 */
	private void setupViews() {
		mTVPercent = (TextView) findViewById(R.id.battery_percent);
		mTVPercent.setText(mPercent + "");
		mTVChargeTimeLeft = (TextView) findViewById(R.id.charging_time_left_tv);
		mTVChargeTimeLeft.setAlpha(ALPHA);
		findViewById(R.id.charging_time_prefix).setAlpha(ALPHA);

		setupSystemTimeView();
		setupBatteryStatus();

		findViewById(R.id.iv_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setupSettingsView();
					}
				});

		// A completed swipe comes back through unLockSuccess, which finishes this activity.
		ChargingDragLayout cdl = (ChargingDragLayout) findViewById(R.id.cdl_finish);
		cdl.setSuccessListen(this);

		// The view with id ad_ll is cast to AdContainerView, whose move callbacks drive onMoveUp
		// and onMoveDown.
		mAdLayout = (RelativeLayout) findViewById(R.id.ad_ll);
		((AdContainerView) mAdLayout).setOnMoveListener(this);
		mStatusContainer = (RelativeLayout) findViewById(R.id.status_container);
		// The height is only known after layout, so it is read in a posted runnable.
		mStatusContainer.post(new Runnable() {
			@Override
			public void run() {
				mStatusContainerHeight = mStatusContainer.getHeight();
			}
		});

		Tracker.DefaultTracker.trackEvent("app_market", "show", "charge");
		mAppWall = (ImageView) findViewById(R.id.charging_app_wall);
		mAppWall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.DefaultTracker.trackEvent("app_market", "click",
						"charge");
			}
		});
		// Starts the frame animation only when the background resolves to an AnimationDrawable.
		mAppWall.setBackgroundResource(R.drawable.char_icon_animlist);
		if (mAppWall.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) mAppWall
					.getBackground();
			anim.start();
		}

		// The app wall is hidden after setup. Its listener and animation stay attached in case it
		// is made visible later.
		mAppWall.setVisibility(View.GONE);
	}

	private void setupSystemTimeView() {
		SimpleDateFormat dfs = new SimpleDateFormat("HH:mm:ss");
		dfs.format(new Date());
		// Builds H:MM from the current 24-hour time, padding only minutes below 10. For example,
		// 9:05 shows as "9:05", and the hour is never padded.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour;
		int minute = t.minute;

		String time = "";
		if (minute < 10) {
			time = hour + ":0" + minute;
		} else {
			time = hour + ":" + minute;
		}
		((TextView) findViewById(R.id.date_hour)).setText(time);
	}

	/**
	 * Set up the system settings dialog view
	 * */
	private void setupSettingsView() {
		// Each tap on the settings icon flips the entry between visible and invisible, and
		// attaches a fresh click listener that replaces the previous one.
		final TextView settingsEntry = (TextView) findViewById(R.id.tv_settings);
		if (!mSettingsShown) {
			settingsEntry.setVisibility(View.VISIBLE);
			mSettingsShown = true;
		} else {
			settingsEntry.setVisibility(View.INVISIBLE);
			mSettingsShown = false;
		}
		settingsEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog hides the entry and resets the flag, so the next icon tap
				// shows the entry again.
				settingsEntry.setVisibility(View.INVISIBLE);
				mSettingsShown = false;
				ChargeMasterDisableDialog dialog = new ChargeMasterDisableDialog(
						ChargingActivity.this);
				dialog.setDisableCallBack(new ChargeMasterDisableDialog.DisableCallBack() {
					@Override
					public boolean disable() {
						// Turning the preference off makes ChargingManager.canShowQuickCharging
						// false, so later screen-on events no longer launch this screen.
						SettingPreference.getInstance()
								.setChargeMasterEnabled(false);
						Tracker.DefaultTracker.trackEvent("charge_master",
								"click", "charge_master_disable");
						return false;
					}
				});
				// Failures while showing the dialog are logged and do not propagate, and the show
				// event is tracked either way.
				try {
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }

				Tracker.DefaultTracker.trackEvent("charge_master", "show",
						"disable_dialog");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing a reference-counted wake lock that is not held throws, hence the isHeld check
		// here and in onResume's delayed runnable.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock is held for about 3 seconds after each resume to wake and light the screen. The
		// delayed runnable releases it unless onPause already did.
		mWakeLock.acquire();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		}, 3000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onMoveDown() {
		// Reverses onMoveUp: moves the ad panel down by the same distance, adds 0.9 back to the
		// container scale and fades the container to full opacity.
		if (mScrolledUp) {
			int distance = mStatusContainerHeight + mOffset;
			ViewCompat.animate(mStatusContainer).scaleXBy(0.9f).scaleYBy(0.9f)
					.alpha(1f).setDuration(500).start();
			ViewCompat.animate(mAdLayout).yBy(distance).setDuration(500)
					.start();
			mScrolledUp = false;
		}
	}

	@Override
	public void onMoveUp() {
		if (!mScrolledUp) {
			// Slides the ad panel up by the container height plus mOffset. For example, 20 dp is
			// 60 px at 3x density, so a 300 px container moves the panel 360 px. At the same time
			// the container scale shrinks by 0.9 (1 to 0.1) and the container fades out.
			int distance = mStatusContainerHeight + mOffset;
			ViewCompat.animate(mStatusContainer).scaleXBy(-0.9f)
					.scaleYBy(-0.9f).alphaBy(-1f).setDuration(500).start();
			ViewCompat.animate(mAdLayout).yBy(-distance).setDuration(500)
					.start();
			mScrolledUp = true;
		}
	}

	@Override
	public void unLockSuccess() {
		finish();
	}

	public final String FACEBOOK_AD_ID = "YOUR_FACEBOOK_AD_ID";
	public final String MOBVISTA_AD_UNIT_ID = "YOUR_MOBVISTA_AD_UNIT_ID";
	private final String TYPE_ADMOB = "admob";
	public final String ADMOB_UNIT_ID = "";

	public final String ACTION_MVCLASS = "";
	/**
	 * Opacity used for the time-left text and its prefix, and for the status container once the
	 * battery is full.
	 */
	private final float ALPHA = 0.9f;
	@Override
	public void startActivity(Intent intent) {

		// A null intent does nothing. Every other launch that is not returned early below ends by
		// finishing this screen.
		if (intent != null) {
			ComponentName cm = intent.getComponent();
			if (cm != null) {
				String clsName = cm.getClassName();
				if (!TextUtils.isEmpty(clsName)) {
					// A component whose class name contains ACTION_MVCLASS is started at once, and
					// this screen stays open.
					if (clsName.contains(ACTION_MVCLASS)) {
						super.startActivity(intent);
						return;
					}
				}
			}
			final KeyguardManager km = (KeyguardManager) mContext
					.getSystemService(Activity.KEYGUARD_SERVICE);
			// If the keyguard is not up, the intent is started normally. Otherwise its parts are
			// stored and only the most recent deferred launch is kept, since each call overwrites
			// the static fields.
			if (!km.inKeyguardRestrictedInputMode()) {
				super.startActivity(intent);
			} else {
				// Keep the target so it can be launched once the device is unlocked
				ChargingManager.sUri = intent.getData();
				ChargingManager.sCategories = intent.getCategories();
				ChargingManager.sAction = intent.getAction();
				ChargingManager.sComponentName = intent.getComponent();
				ChargingManager.sBundle = intent.getExtras();
			}
			// Finishes both after a direct start and after a deferred one.
			finish();
		}
	}

}
