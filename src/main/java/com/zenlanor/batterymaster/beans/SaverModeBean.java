/*
 * Describes one power-saving mode as an id, a display name and a description, plus the device
 * settings it prescribes. These cover Wi-Fi, Bluetooth, auto-sync, mobile data, vibration and
 * haptic feedback switches, along with screen brightness, auto brightness and screen timeout
 * values. Identity rests only on the id: equals and hashCode both use it, so two beans with the
 * same id but different settings are equal and collide in hash-based collections. The id must be
 * set before either method is called.
 */
package com.zenlanor.batterymaster.beans;

public class SaverModeBean {
    /**
     * This is the key used for equality and hashing. The saver-mode list compares it with the
     * stored current mode to decide which row is checked.
     */
    private String id;
    private String name;
    private String description;
    private boolean enableWiFi;
    private boolean enableBlueTooth;
    private boolean enableAutoSync;
    private boolean enableAutoBrightness;
    /**
     * This is stored as a plain int with no range check in this class, so any limits are left to
     * the code that applies it.
     */
    private int screenBrightness;
    /**
     * This is likewise an unchecked int. This bean neither converts nor validates it.
     */
    private int screenTimeout;
    private boolean enableMobileData;
    private boolean enableVibrate;
    private boolean enableHapticFeedback;

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false, but a null id on this bean
        // throws when compared.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SaverModeBean)) {
            return false;
        } else {
            SaverModeBean saverMode = (SaverModeBean) obj;
            return getId().equals(saverMode.getId());
        }
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public int getScreenTimeout() {
        return screenTimeout;
    }

    @Override
    public int hashCode() {
        // This hashes the same id that equals compares, keeping the two consistent. Changing the
        // id of a bean already held in a HashSet or used as a HashMap key leaves it in the wrong
        // bucket.
        return getId().hashCode();
    }

    public boolean isEnableAutoBrightness() {
        return enableAutoBrightness;
    }

    public boolean isEnableAutoSync() {
        return enableAutoSync;
    }

    public boolean isEnableBlueTooth() {
        return enableBlueTooth;
    }

    public boolean isEnableHapticFeedback() {
        return enableHapticFeedback;
    }

    public boolean isEnableMobileData() {
        return enableMobileData;
    }

    public boolean isEnableVibrate() {
        return enableVibrate;
    }

    public boolean isEnableWiFi() {
        return enableWiFi;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnableAutoBrightness(boolean enableAutoBrightness) {
        this.enableAutoBrightness = enableAutoBrightness;
    }

    public void setEnableAutoSync(boolean enableAutoSync) {
        this.enableAutoSync = enableAutoSync;
    }

    public void setEnableBlueTooth(boolean enableBlueTooth) {
        this.enableBlueTooth = enableBlueTooth;
    }

    public void setEnableHapticFeedback(boolean enableHapticFeedback) {
        this.enableHapticFeedback = enableHapticFeedback;
    }

    public void setEnableMobileData(boolean enableMobileData) {
        this.enableMobileData = enableMobileData;
    }

    public void setEnableVibrate(boolean enableVibrate) {
        this.enableVibrate = enableVibrate;
    }

    public void setEnableWiFi(boolean enableWiFi) {
        this.enableWiFi = enableWiFi;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScreenBrightness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public void setScreenTimeout(int screenTimeout) {
        this.screenTimeout = screenTimeout;
    }
}
