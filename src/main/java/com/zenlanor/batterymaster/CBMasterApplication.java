package com.zenlanor.batterymaster;

import com.ellevan.ads.app.MyApp;
import com.zenlanor.batterymaster.charging.ChargingManager;
import com.zenlanor.batterymaster.notification.cooldown.CoolDownManager;
import com.zenlanor.batterymaster.notification.draining.DrainingAppManager;
import com.zenlanor.batterymaster.notification.lowpower.LowPowerManager;
import com.zenlanor.batterymaster.notification.toggle.ToggleManager;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;

import jonathanfinerty.once.Once;

/**
 * The app's application. It extends the ad module's application, which loads an interstitial at
 * start, and starts the battery monitor, the notifications and the charging panel.
 */
public class CBMasterApplication extends MyApp {
    private static CBMasterApplication sInstance;
    private boolean mFirstBoot;

    public static CBMasterApplication getInstance() {
        return sInstance;
    }

    public void setFirstBoot(boolean firstBoot) {
        mFirstBoot = firstBoot;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
        Once.initialise(this);
        BatteryInfoManager.getInstance().init();
        ToggleManager.getInstance().init();
        LowPowerManager.getInstance().init();
        CoolDownManager.getInstance().init();
        DrainingAppManager.getInstance().init();
        ChargingManager.init(this);
    }
}
