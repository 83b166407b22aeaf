/*
 * Shows what one saver mode would set next to the device's current state and, if the user
 * confirms, writes those settings to the device. The constructor runs init to inflate the layout
 * and find the views, then initContent, which reads each current system value through DeviceUtil,
 * prints the mode's target value and colors it red where the two differ. The apply button runs
 * apply(), which saves the mode id as current and pushes every setting, then reports true to the
 * callback. The cancel button reports false, and both buttons dismiss. setOnResultBack must be
 * called before either button is tapped, because onClick calls the callback without a null check.
 */
package com.zenlanor.batterymaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.SaverModeBean;
import com.zenlanor.batterymaster.utils.DeviceUtil;
import com.zenlanor.batterymaster.utils.SaverModeUtil;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;
import com.zenlanor.batterymaster.utils.Tracker;

public class SaverModeDialog extends Dialog implements View.OnClickListener{
    private TextView mTitle;
    private TextView mApply;
    private TextView mCancel;
    private TextView mBrightness;
    private TextView mTimeout;
    private TextView mVibrate;
    private TextView mWiFi;
    private TextView mMobileData;
    private TextView mBluetooth;
    private TextView mAutoSync;
    private TextView mHapticFeedback;
    private OnResultBack mCallBack;
    private SaverModeBean mSaverModeBean;
    private String mSavedMode;
    /**
     * Set by setRedColor when any row differs from the device's current state. initContent reads
     * it after every row is filled to choose the apply label.
     */
    private boolean mWillChange;

    public interface OnResultBack {
        void onResult(boolean isApply);
    }

    public SaverModeDialog(Context context, SaverModeBean saverModeBean) {
        super(context, R.style.popdialog);
        this.mSaverModeBean = saverModeBean;
        init(context);
        // Must run after init, because initContent writes into the TextViews that init looks up.
        initContent();
    }

    /**
     * Saves the mode id first, then writes each setting. With auto brightness on, the fixed level
     * is left alone. Otherwise auto is turned off before the level is set, so the fixed level
     * takes effect.
     */
    private void apply() {
        SharedPreferencesUtils.getInstance().setCurrentSaverMode(mSaverModeBean.getId());
        if (mSaverModeBean.isEnableAutoBrightness()) {
            DeviceUtil.startAutoBrightness(getContext());
        } else {
            DeviceUtil.stopAutoBrightness(getContext());
            DeviceUtil.setSystemScreenBrightness(getContext(), mSaverModeBean.getScreenBrightness());
        }
        DeviceUtil.setScreenOffTime(getContext(), mSaverModeBean.getScreenTimeout());
        // Vibrate is never written on API 23 (M). On that version init hides the vibrate row and
        // initContent leaves it empty, so the preview and the write agree.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            DeviceUtil.setVibrateEnabled(getContext(), mSaverModeBean.isEnableVibrate());
        }
        DeviceUtil.setWifiEnabled(getContext(), mSaverModeBean.isEnableWiFi());
        DeviceUtil.setMobileDataEnabled(getContext(), mSaverModeBean.isEnableMobileData());
        DeviceUtil.setBluetoothEnabled(mSaverModeBean.isEnableBlueTooth());
        DeviceUtil.setAutoSyncEnabled(mSaverModeBean.isEnableAutoSync());
        DeviceUtil.setHapticFeedbackEnabled(getContext(), mSaverModeBean.isEnableHapticFeedback());
        // The event label is the lower-cased mode id plus "_apply"; for example, an id "Smart"
        // gives "smart_apply".
        Tracker.DefaultTracker.trackEvent("saver_mode_page", "mode_dialog_click", mSaverModeBean.getId()
                .toLowerCase() + "_" + "apply");
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.saver_mode_dialog, null);
        mTitle = (TextView) contentView.findViewById(R.id.title);
        mTitle.setText(mSaverModeBean.getName());
        mApply = (TextView) contentView.findViewById(R.id.apply);
        mCancel = (TextView) contentView.findViewById(R.id.cancel);
        mApply.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mBrightness = (TextView) contentView.findViewById(R.id.brightness_value);
        mTimeout = (TextView) contentView.findViewById(R.id.timeout_value);
        mVibrate = (TextView) contentView.findViewById(R.id.vibrate_value);
        mWiFi = (TextView) contentView.findViewById(R.id.wifi_value);
        mMobileData = (TextView) contentView.findViewById(R.id.mobile_data_value);
        mBluetooth = (TextView) contentView.findViewById(R.id.bluetooth_value);
        mAutoSync = (TextView) contentView.findViewById(R.id.auto_sync_value);
        mHapticFeedback = (TextView) contentView.findViewById(R.id.haptic_feedback_value);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            contentView.findViewById(R.id.vibrate_container).setVisibility(View.GONE);
        }
        setContentView(contentView);
    }

    private void initContent() {
        // Read before the rows are compared, so the apply label can change when this mode is
        // already the saved one.
        mSavedMode = SharedPreferencesUtils.getInstance().getCurrentSaverMode();
        // For auto brightness the row reads "auto" and is red only while the device is in manual
        // mode. For a fixed level the row is red if the device is in auto mode or if its level is
        // not the target.
        if (mSaverModeBean.isEnableAutoBrightness()) {
            if (DeviceUtil.isAutoBrightness(getContext())) {
                setNormalColor(mBrightness);
            } else {
                setRedColor(mBrightness);
            }
            mBrightness.setText(R.string.auto);
        } else {
            mBrightness.setText(SaverModeUtil.brightnessAbsoluteToPercent(mSaverModeBean.getScreenBrightness()) + "%");
            if (DeviceUtil.isAutoBrightness(getContext())) {
                setRedColor(mBrightness);
            } else if (DeviceUtil.getSystemScreenBrightness(getContext()) == mSaverModeBean.getScreenBrightness()) {
                setNormalColor(mBrightness);
            } else {
                setRedColor(mBrightness);
            }
        }

        int systemScreenOffTime = DeviceUtil.getScreenOffTime(getContext());
        // The timeout is held in milliseconds and shown in whole seconds by integer division; for
        // example, 30000 shows "30s" and 15500 shows "15s". The color check compares the raw
        // milliseconds.
        mTimeout.setText(mSaverModeBean.getScreenTimeout() / 1000 + "s");
        if (systemScreenOffTime == mSaverModeBean.getScreenTimeout()) {
            setNormalColor(mTimeout);
        } else {
            setRedColor(mTimeout);
        }

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            setValue(mVibrate, DeviceUtil.isVibrateEnabled(getContext()), mSaverModeBean.isEnableVibrate());
        }
        setValue(mWiFi, DeviceUtil.isWiFiEnabled(getContext()), mSaverModeBean.isEnableWiFi());
        setValue(mMobileData, DeviceUtil.isMobileDataEnabled(getContext()), mSaverModeBean.isEnableMobileData());
        setValue(mBluetooth, DeviceUtil.isBluetoothEnabled(), mSaverModeBean.isEnableBlueTooth());
        setValue(mAutoSync, DeviceUtil.isAutoSyncEnabled(), mSaverModeBean.isEnableAutoSync());
        setValue(mHapticFeedback, DeviceUtil.isHapticFeedbackEnabled(getContext()), mSaverModeBean.isEnableHapticFeedback());
        // If this mode is already the saved current one but the device no longer matches it, the
        // apply button shows the recovery string instead.
        if (mWillChange) {
            if (mSaverModeBean.getId().equals(mSavedMode)) {
                mApply.setText(R.string.recovery);
            }
        }
    }

    private void setNormalColor(TextView textView) {
        textView.setTextColor(CBMasterApplication.getInstance().getResources().getColor(R.color.saver_mode_dialog_title_color));
    }
    
    private void setRedColor(TextView textView) {
        // Any red row means that applying would change something on the device.
        mWillChange = true;
        textView.setTextColor(CBMasterApplication.getInstance().getResources().getColor(R.color.saver_mode_dialog_red_color));
    }

    /**
     * before is the device's current state and after is the mode's target. When they match, the
     * row shows plain on or off in the normal color. When they differ, it shows "will be on" or
     * "will be off" in red.
     */
    private void setValue(TextView textView, boolean before, boolean after) {
        if (before == after) {
            if (after) {
                textView.setText(R.string.on);
            } else {
                textView.setText(R.string.off);
            }
            setNormalColor(textView);
        } else {
            if (after) {
                textView.setText(R.string.will_be_on);
            } else {
                textView.setText(R.string.will_be_off);
            }
            setRedColor(textView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply:
                apply();
                // The callback runs after the settings are written and before the dialog is
                // dismissed.
                mCallBack.onResult(true);
                dismiss();
                break;
            case R.id.cancel:
                mCallBack.onResult(false);
                dismiss();
                break;
        }
    }

    public void setOnResultBack(OnResultBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void show() {
        // The window attributes are set after super.show(), so the dialog spans the full screen
        // width and wraps the height of its content.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(windowParams);
    }
}
