/*
 * Keeps the latest battery state in one shared instance. After init() registers a receiver on the
 * application context, battery-changed, power-connected and power-disconnected broadcasts update
 * the level, temperature, an estimated current and the charging, trickle and full flags, and
 * registered listeners are told of connection and level changes. A step from 99% to 100% while
 * charging starts trickle: a full-battery sound plays, rate-limited through Once, and a timer is
 * posted on the main looper. If the device is still charging at 100% when the timer fires, the
 * battery is marked full. Listeners added after the first battery broadcast are sent the current
 * state at once.
 */
package com.zenlanor.batterymaster.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.preference.SettingPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * 电池信息更新，顺带播放提示声音。
 */
public class BatteryInfoManager {
    private static final String TAG = "BatteryInfoManager";
    private volatile static BatteryInfoManager sInstance;

    /**
     * Estimated charge current, chosen from the plug type (AC 1500, USB 500, wireless 1000). When
     * unplugged, no switch case matches, so the last value stays.
     */
    private int mCurrent; // mA
    private int mLevel; // %
    private boolean isConnected; // 是否联接
    private volatile boolean isPrepared; // 是否已接收过电池广播
    private int mTemperature; //  temperature in 10 * Celsius

    /**
     * Called in registration order from the receiver and the trickle runnable, both on the main
     * thread; null entries are skipped.
     */
    private List<OnBatteryListener> mListeners = new ArrayList<>();

    /**
     * Once tag marked when the battery reports full or the trickle timer completes. The
     * constructor checks it, so an instance created within FULL_TIME_DELAY minutes of that mark
     * starts as full.
     */
    private static final String LAST_CHARGE_FULL_TIME = "last_charge_full_time";
    private static final String PLAY_SOUND = "play_sound";
    private static final int PLAY_SOUND_DELAY = 10; // 10 mins
    private static final int TRICKLE_TIME_DELAY = 10; // 10 mins
    private static final int FULL_TIME_DELAY = 10; // 10 mins
    private boolean isCharging;
    private boolean isTrickle;
    private boolean isFull;
    private boolean isTrickleWaiting; // 满电延时已在计时

    /**
     * Posts the trickle timer to the main thread, where the receiver callbacks also run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            boolean status_update = false;
            boolean connect_update = false;
            // Shadows the field. It only matters when connect_update is set, and dispatchConnected
            // compares it with the field.
            boolean isConnected = false;
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                LogUtil.e(TAG, "BATTERY_CHANGED_EVENT");
                // Missing extras default to 0.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // 当前温度
                mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                // Saved so that a change of plug type, and so of mCurrent, forces a level dispatch
                // below.
                int oldCurrent = mCurrent;
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        mCurrent = 1500;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        mCurrent = 500;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        mCurrent = 1000;
                        break;
                }
                // Any level under 100 clears full and trickle, so a battery that drops from 100
                // must climb from 99 again to re-enter trickle.
                if (level < 100) {
                    isFull = false;
                    isTrickle = false;
                }

                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        LogUtil.e(TAG, "BATTERY_STATUS_UNKNOWN");
                        isCharging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        // Only the first CHARGING broadcast after a non-charging state asks for a
                        // connect dispatch; repeated ones change nothing here.
                        if (!isCharging) {
                            isCharging = true;
                            connect_update = true;
                            isConnected = true;
                            LogUtil.i(TAG, "Charging & Connected");
                        }
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        LogUtil.e(TAG, "BATTERY_STATUS_DISCHARGING");
                        // DISCHARGING always asks for a connect dispatch; dispatchConnected drops
                        // it if the stored state is already disconnected.
                        isCharging = false;
                        connect_update = true;
                        isConnected = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        LogUtil.e(TAG, "BATTERY_STATUS_NOT_CHARGING");
                        // NOT_CHARGING, like UNKNOWN, clears isCharging without notifying
                        // listeners.
                        isCharging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        LogUtil.e(TAG, "BATTERY_STATUS_FULL");
                        // A reported FULL status forces a level dispatch even without a level
                        // change, and records the full time for the constructor's check.
                        isCharging = true;
                        connect_update = true;
                        isConnected = true;
                        status_update = true;
                        Once.markDone(LAST_CHARGE_FULL_TIME);
                        break;
                }

                // mLevel starts at 0, so the first broadcast dispatches unless it reports 0.
                // Example: stored 99, new 100 starts trickle; a jump from 98 to 100 does not,
                // since only the 99-to-100 step sets it.
                if (level != mLevel) {
                    status_update = true;
                    if (level == 100 && mLevel == 99) {
                        isTrickle = true;
                    }
                    mLevel = level;
                }

                LogUtil.e(TAG, "Full: " + isFull + "; Trickle: " + isTrickle + "; First: ");

                // The sound plays at most once per PLAY_SOUND_DELAY (10 min). The runnable is posted
                // once per wait, so later broadcasts while trickling don't restart the 10 minutes.
                if (!isFull && isCharging && isTrickle) {
                    // Once.beenDone with a duration is true if the tag was marked within that
                    // span. A trickle entry 5 minutes after the last sound stays silent; one 11
                    // minutes after plays again.
                    if (!Once.beenDone(TimeUnit.MINUTES.toMillis(PLAY_SOUND_DELAY), PLAY_SOUND)) {
                        playFullSound();
                        Once.markDone(PLAY_SOUND);
                    }
                    //为满电电量设置延时
                    if (!isTrickleWaiting) {
                        isTrickleWaiting = true;
                        // Removing first keeps at most one timer pending.
                        mHandler.removeCallbacks(mTrickleRunnable);
                        mHandler.postDelayed(mTrickleRunnable, TimeUnit.MINUTES.toMillis(TRICKLE_TIME_DELAY));
                    }
                }

                // A plug-type change counts as a status change even when the level is unchanged.
                if (mCurrent != oldCurrent) {
                    status_update = true;
                }
                // The connection dispatch comes before the level dispatch, so listeners see the
                // connection state first.
                if (connect_update) {
                    dispatchConnected(isConnected, true);
                }
                if (status_update) {
                    dispatchLevel(level);
                }
                // Set only after a battery broadcast has been fully processed, so registerListener
                // replays real values.
                isPrepared = true;
            }//充电开始
            else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LogUtil.e(TAG, "ACTION_POWER_CONNECTED CONNECTED_EVENT");
                isCharging = true;
                // Passes false as the second argument, unlike the battery-changed path, so
                // listeners can tell which broadcast caused the change.
                dispatchConnected(true, false);
            }//充电断开
            else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                LogUtil.e(TAG, "ACTION_POWER_DISCONNECTED DISCONNECTED_EVENT");
                isCharging = false;
                dispatchConnected(false, false);
            }
        }
    };

    private Runnable mTrickleRunnable = new Runnable() {
        public void run() {
            // 判断延时已经到时间并且仍然在涓流的情况下进行dispatch
            LogUtil.e(TAG, "trickle time up");
            // Cleared first, so a later trickle entry can post a new timer even if this run does
            // not mark full.
            isTrickleWaiting = false;
            // The conditions are checked again because state may change during the wait. A drop
            // below 100 clears isTrickle, and unplugging clears isCharging.
            if (isCharging && mLevel == 100 && isTrickle) {
                LogUtil.e(TAG, "trickle finished");
                Once.markDone(LAST_CHARGE_FULL_TIME);
                isFull = true;
                isTrickle = false;
                // The level is unchanged; dispatching it lets listeners read the new isFull.
                dispatchLevel(mLevel);
            }
        }
    };

    private BatteryInfoManager() {
        // Restores isFull if a full charge was recorded within the last FULL_TIME_DELAY minutes.
        if (Once.beenDone(TimeUnit.MINUTES, FULL_TIME_DELAY, LAST_CHARGE_FULL_TIME)) {
            isFull = true;
            LogUtil.e(TAG, "full");
        } else {
            LogUtil.e(TAG, "not full");
        }

    }

    /**
     * Only a real change of the stored connection flag reaches listeners. A disconnect also
     * cancels the pending trickle timer, so a replug starts a fresh 10-minute wait.
     */
    private void dispatchConnected(boolean isConnected, boolean dispatchAllConnected) {
        if (isConnected != this.isConnected) {
            this.isConnected = isConnected;
            LogUtil.e(TAG, "dispatchConnected: connected: " + isConnected + "; fake: " + dispatchAllConnected);

            if (!isConnected) {
                mHandler.removeCallbacks(mTrickleRunnable);
                isTrickleWaiting = false;
            }
            for (OnBatteryListener listener : mListeners) {
                if (listener != null) {
                    listener.onConnected(isConnected, dispatchAllConnected);
                }
            }
        }
    }

    private void dispatchLevel(int level) {
        LogUtil.e(TAG, "dispatchLevel: level: " + level);
        for (OnBatteryListener listener : mListeners) {
            if (listener != null) {
                listener.onLevelChanged(level);
            }
        }
    }

    /**
     * Double-checked locking; sInstance is volatile, so other threads see a fully built instance.
     */
    public static BatteryInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (BatteryInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new BatteryInfoManager();
                }
            }
        }
        return sInstance;
    }

    private void playFullSound() {
        Utilities.playBatteryFullSound();
    }

    /**
     * Registers on the application context, so the receiver is not bound to any activity's
     * lifetime.
     */
    private void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        CBMasterApplication.getInstance().registerReceiver(receiver, filter);
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Format 0 means Celsius; any other value gives Fahrenheit.
     */
    public float getTemperature() {
        switch (SettingPreference.getInstance().getTemperatureFormat()) {
            case 0:
                return getTemperatureInCelsius();
            default:
                return getTemperatureInFahrenheit();
        }
    }

    public float getTemperatureInCelsius() {
        // The stored value is in tenths of a degree: 312 gives 31.2.
        return mTemperature / 10.0f;
    }

    public float getTemperatureInFahrenheit() {
        // Example: 312 gives 31.2 × 9 / 5 + 32 = 88.16.
        return mTemperature / 10.0f * 9.0f / 5.0f + 32;
    }

    /**
     * Celsius uses the float's own text, such as "31.2℃". Fahrenheit is rounded to one decimal by
     * the ".0" pattern, so 88.16 becomes "88.2℉".
     */
    public String getTemperatureString() {
        String temperatureStr;
        switch (SettingPreference.getInstance().getTemperatureFormat()) {
            case 0:
                temperatureStr = getTemperatureInCelsius() + "℃";
                break;
            default:
                DecimalFormat df = new DecimalFormat(".0");
                temperatureStr = df.format(getTemperatureInFahrenheit()) + "℉";
                break;
        }
        return temperatureStr;
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
     * right away and sets isPrepared.
     */
    public void init() {
        registerReceiver(mBroadcastReceiver);
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isFull() {
        return isFull;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isTrickle() {
        return isTrickle;
    }

    /**
     * Duplicates are ignored. The replay sends isCharging as the connection state, with true as
     * the second argument.
     */
    public void registerListener(OnBatteryListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            if (isPrepared) {
                listener.onConnected(isCharging, true);
                listener.onLevelChanged(mLevel);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void unRegisterListener(OnBatteryListener listener) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * onConnected's second argument is true for battery-changed broadcasts and replays, and false
     * for plug and unplug broadcasts.
     */
    public interface OnBatteryListener {
        void onConnected(boolean isConnected, boolean dispatchAllConnected);

        void onLevelChanged(int level);
    }
}
