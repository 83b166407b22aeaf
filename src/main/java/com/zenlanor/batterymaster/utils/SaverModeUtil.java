/*
 * Holds a fixed, process-wide list of four battery saver presets and converts screen brightness
 * between a 0–255 scale and percent. The list is built once at class initialization in the order
 * Prolong, General, Sleep, Default. The first three presets have hard-coded settings, while
 * Default is filled from values stored through SharedPreferencesUtils, which fall back to live
 * device readings. saveCurrentAsDefault snapshots the current device settings into those
 * preferences and copies them into the existing Default bean, so holders of the list see the
 * update without rebuilding it. Display names are read through the application singleton's
 * resources during initialization.
 */
package com.zenlanor.batterymaster.utils;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.SaverModeBean;

import java.util.LinkedList;
import java.util.List;

public class SaverModeUtil {

    /**
     * Anonymous LinkedList subclass filled by an instance initializer; getSaverModeList hands out
     * this same mutable instance, so a change made by any caller is seen by every other user of
     * the list.
     */
    private static final List<SaverModeBean> sSaverModeList = new LinkedList<SaverModeBean>() {{
        add(getProlong());
        add(getGeneral());
        add(getSleep());
        add(getDefault());
    }};

    public static int brightnessAbsoluteToPercent(int abs) {
        // Adding 0.5 before truncation rounds to the nearest integer: 128 gives 128/255*100 =
        // 50.196, then 50.696, then 50; 255 gives exactly 100.
        return (int) (abs / 255.0f * 100 + 0.5);
    }

    public static int brightnessPercentToAbsolute(int percent) {
        // Truncates without rounding: 10% gives 10/100*255 = 25.5, which becomes 25.
        return (int) (percent / 100.0f * 255.0f);
    }

    /**
     * Linear scan by id. The initializer always adds a Default preset, so null arises only if a
     * caller has removed it from the shared list.
     */
    public static SaverModeBean findDefault() {
        for(SaverModeBean bean : sSaverModeList) {
            if("Default".equals(bean.getId())) {
                return bean;
            }
        }
        return null;
    }

    private static SaverModeBean getDefault() {
        SaverModeBean saverModeBean = new SaverModeBean();
        saverModeBean.setId("Default");

        saverModeBean.setName(getString(R.string.saver_mode_default));
        saverModeBean.setDescription(getString(R.string.saver_mode_default_desc));
        // These getters fall back to live device readings, so before any defaults are saved this
        // preset mirrors the device state at the moment the class initializes.
        saverModeBean.setScreenBrightness(SharedPreferencesUtils.getInstance().getDefaultScreenBrightness());
        saverModeBean.setEnableAutoBrightness(SharedPreferencesUtils.getInstance().getDefaultAutoScreenBrightness());
        saverModeBean.setScreenTimeout(SharedPreferencesUtils.getInstance().getDefaultScreenTimeout());
        saverModeBean.setEnableVibrate(SharedPreferencesUtils.getInstance().getDefaultVibrate());
        saverModeBean.setEnableWiFi(SharedPreferencesUtils.getInstance().getDefaultWiFi());
        saverModeBean.setEnableMobileData(SharedPreferencesUtils.getInstance().getDefaultMobileData());
        saverModeBean.setEnableBlueTooth(SharedPreferencesUtils.getInstance().getDefaultBluetooth());
        saverModeBean.setEnableAutoSync(SharedPreferencesUtils.getInstance().getDefaultAutoSync());
        saverModeBean.setEnableHapticFeedback(SharedPreferencesUtils.getInstance().getDefaultHapticFeedback());
        return saverModeBean;
    }

    private static SaverModeBean getGeneral() {
        SaverModeBean saverModeBean = new SaverModeBean();
        saverModeBean.setId("General");

        saverModeBean.setName(getString(R.string.saver_mode_general));
        saverModeBean.setDescription(getString(R.string.saver_mode_general_desc));

        // Brightness is left to the automatic setting, so setScreenBrightness is never called for
        // this preset; the 30000 ms timeout is 30 seconds.
        saverModeBean.setEnableAutoBrightness(true);
        saverModeBean.setScreenTimeout(30000);
        saverModeBean.setEnableVibrate(false);
        saverModeBean.setEnableWiFi(false);
        saverModeBean.setEnableMobileData(false);
        saverModeBean.setEnableBlueTooth(false);
        saverModeBean.setEnableAutoSync(false);
        saverModeBean.setEnableHapticFeedback(false);

        return saverModeBean;
    }

    private static SaverModeBean getProlong() {
        SaverModeBean saverModeBean = new SaverModeBean();
        saverModeBean.setId("Prolong");

        saverModeBean.setName(getString(R.string.saver_mode_prolong));
        saverModeBean.setDescription(getString(R.string.saver_mode_prolong_desc));

        // 10% converts to 25 on the 0–255 scale, and the 15000 ms timeout is 15 seconds; auto
        // brightness is not set for this preset.
        saverModeBean.setScreenBrightness(brightnessPercentToAbsolute(10));
        saverModeBean.setScreenTimeout(15000);
        saverModeBean.setEnableVibrate(false);
        saverModeBean.setEnableWiFi(false);
        saverModeBean.setEnableMobileData(false);
        saverModeBean.setEnableBlueTooth(false);
        saverModeBean.setEnableAutoSync(false);
        saverModeBean.setEnableHapticFeedback(false);

        return saverModeBean;
    }

    /**
     * Returns the shared list itself rather than a copy.
     */
    public static List<SaverModeBean> getSaverModeList() {
        return sSaverModeList;
    }

    private static SaverModeBean getSleep() {
        SaverModeBean saverModeBean = new SaverModeBean();
        saverModeBean.setId("Sleep");

        saverModeBean.setName(getString(R.string.saver_mode_sleep));
        saverModeBean.setDescription(getString(R.string.saver_mode_sleep_desc));

        saverModeBean.setScreenBrightness(brightnessPercentToAbsolute(10));
        saverModeBean.setScreenTimeout(15000);
        saverModeBean.setEnableVibrate(false);
        saverModeBean.setEnableWiFi(false);
        saverModeBean.setEnableMobileData(false);
        saverModeBean.setEnableBlueTooth(false);
        // Apart from the id, name and description, Sleep matches Prolong except that auto sync
        // stays on.
        saverModeBean.setEnableAutoSync(true);
        saverModeBean.setEnableHapticFeedback(false);

        return saverModeBean;
    }

    private static String getString(int resId) {
        // Depends on the application singleton being available, because this runs from the static
        // list initializer.
        return CBMasterApplication.getInstance().getResources().getString(resId);
    }

    public static void saveCurrentAsDefault() {
        CBMasterApplication context = CBMasterApplication.getInstance();
        // Each setting is persisted first and read back below; apply() updates the in-memory
        // preferences at once, so the read-back sees these values before the disk write finishes.
        SharedPreferencesUtils.getInstance().setDefaultScreenBrightness(DeviceUtil.getSystemScreenBrightness(context));
        SharedPreferencesUtils.getInstance().setDefaultAutoScreenBrightness(DeviceUtil.isAutoBrightness(context));
        SharedPreferencesUtils.getInstance().setDefaultScreenTimeout(DeviceUtil.getScreenOffTime(context));
        SharedPreferencesUtils.getInstance().setDefaultVibrate(DeviceUtil.isVibrateEnabled(context));
        SharedPreferencesUtils.getInstance().setDefaultWiFi(DeviceUtil.isWiFiEnabled(context));
        SharedPreferencesUtils.getInstance().setDefaultMobileData(DeviceUtil.isMobileDataEnabled(context));
        SharedPreferencesUtils.getInstance().setDefaultBluetooth(DeviceUtil.isBluetoothEnabled());
        SharedPreferencesUtils.getInstance().setDefaultAutoSync(DeviceUtil.isAutoSyncEnabled());
        SharedPreferencesUtils.getInstance().setDefaultHapticFeedback(DeviceUtil.isHapticFeedbackEnabled(context));

        // Updates the existing bean in place so the shared list reflects the snapshot; if Default
        // is missing, only the preferences change.
        SaverModeBean saverModeBean = SaverModeUtil.findDefault();
        if(saverModeBean != null) {
            saverModeBean.setScreenBrightness(SharedPreferencesUtils.getInstance().getDefaultScreenBrightness());
            saverModeBean.setEnableAutoBrightness(SharedPreferencesUtils.getInstance().getDefaultAutoScreenBrightness());
            saverModeBean.setScreenTimeout(SharedPreferencesUtils.getInstance().getDefaultScreenTimeout());
            saverModeBean.setEnableVibrate(SharedPreferencesUtils.getInstance().getDefaultVibrate());
            saverModeBean.setEnableWiFi(SharedPreferencesUtils.getInstance().getDefaultWiFi());
            saverModeBean.setEnableMobileData(SharedPreferencesUtils.getInstance().getDefaultMobileData());
            saverModeBean.setEnableBlueTooth(SharedPreferencesUtils.getInstance().getDefaultBluetooth());
            saverModeBean.setEnableAutoSync(SharedPreferencesUtils.getInstance().getDefaultAutoSync());
            saverModeBean.setEnableHapticFeedback(SharedPreferencesUtils.getInstance().getDefaultHapticFeedback());
        }
    }
}
