/*
 * Static coordinator for the charging screen. init registers one receiver for screen-off and
 * screen-on broadcasts. Screen-off finishes any ChargingActivity held in sActivity. Screen-on
 * launches a new ChargingActivity when isCharging reports charging or full and the preference is
 * enabled. isCharging reads the sticky battery broadcast and also caches the level percent and
 * plug type that the launch intent carries. The public s* fields hold the last launch that
 * ChargingActivity deferred while the keyguard was locked, for ChargingUnlockReceiver to replay.
 */
package com.zenlanor.batterymaster.charging;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.utils.Tracker;

import java.util.Set;

public class ChargingManager {
	public static final String TAG = ChargingManager.class.getSimpleName();
	/**
	 * Screen on and off broadcasts only reach receivers registered in code, which is why init
	 * registers them at runtime.
	 */
	private static final String SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";
	private static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";

	public static final String EXTRA_REMAIN = "extra_remain";
	public static final String EXTRA_PLUGGED = "extra_plugged";
	public static final String KEY_FACEBOOK_ACTIVITY = "facebook_ad_activity";
	public static Uri sUri;
	public static Set<String> sCategories;
	public static String sAction;
	public static Bundle sBundle;
	public static ComponentName sComponentName;

	/**
	 * Cached by isCharging and read when the launch intent is built.
	 */
	private static int mRemainingPercent = 0;
	private static int mChargingType;

	/**
	 * 判断是否可以显示快速充电
	 *
	 * @param context
	 */
	private static boolean canShowQuickCharging(final Context context) {
		// isCharging runs before the preference is read, so the cached percent and plug type are
		// refreshed on every screen-on, even when the screen is not shown.
		final boolean isCharging = isCharging(context);
		final boolean isSlideOpen = SettingPreference.getInstance()
				.getChargeMasterEnabled();
		return isCharging && isSlideOpen;
	}

	/**
	 * Each call registers another receiver with the given context, and every registered receiver
	 * reacts to the same events.
	 */
	public static void init(final Context context) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null)
					return;

				final String action = intent.getAction();
				if (action.equals(SCREEN_OFF_ACTION)) {
					if (ChargingActivity.sActivity != null) {
						ChargingActivity.sActivity.finish();
						ChargingActivity.sActivity = null;
					}
				} else if (action.equals(SCREEN_ON_ACTION)
						&& canShowQuickCharging(context)) {
					try {
						Intent chargingIntent = new Intent();
						chargingIntent.putExtra(EXTRA_REMAIN, mRemainingPercent);
						chargingIntent.putExtra(EXTRA_PLUGGED, mChargingType);
						chargingIntent.putExtra(KEY_FACEBOOK_ACTIVITY,
								KEY_FACEBOOK_ACTIVITY);
						// Starting an activity from the application context requires
						// FLAG_ACTIVITY_NEW_TASK.
						chargingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						chargingIntent.setClass(CBMasterApplication.getInstance(),
								ChargingActivity.class);
						CBMasterApplication.getInstance().startActivity(chargingIntent);
						Tracker.DefaultTracker.trackEvent("charge_master", "show",
								"charge_master");
					} catch (Exception e) {
						LogUtil.e(TAG, e.toString());
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(SCREEN_OFF_ACTION);
		filter.addAction(SCREEN_ON_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public static boolean isCharging(Context context) {
		// Registering a null receiver just returns the current sticky battery intent without
		// subscribing to it.
		final Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		boolean charging = false;
		try {
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
					-1);
			charging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE,
					-1);
			int remaining = batteryIntent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, -1);
			// For example, level 45 on scale 100 gives 45. If the sticky intent is null, the first
			// read throws, the error is logged and false is returned.
			mRemainingPercent = remaining * 100 / scale;

			mChargingType = batteryIntent.getIntExtra(
					BatteryManager.EXTRA_PLUGGED, 0);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}

		return charging;
	}

}
