/*
 * Builds the settings screen, where the user shows and changes the app's reminder, notification
 * and temperature-unit options. onCreateView binds the widgets and registers this fragment as
 * their click listener, and then initContent reads each value from SettingPreference and passes it
 * through its matching setter. Each setter does three things: it updates the widget's look, stores
 * the value in its field, and writes it back to SettingPreference, so the field, the screen and
 * the stored preference stay in step. onClick flips a state through its setter and then starts or
 * cancels the matching notification manager. The percent, temperature and charge-master entries
 * instead open dialogs, whose callbacks call the same setters.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.OneKeySavePowerActivity;
import com.zenlanor.batterymaster.dialog.SettingsChargeMasterDisableDialog;
import com.zenlanor.batterymaster.dialog.SettingsLowPowerReminderPercentDialog;
import com.zenlanor.batterymaster.dialog.SettingsTemperatureSelectDialog;
import com.zenlanor.batterymaster.eventbus.TemperatureFormatChangedEvent;
import com.zenlanor.batterymaster.notification.cooldown.CoolDownManager;
import com.zenlanor.batterymaster.notification.draining.DrainingAppManager;
import com.zenlanor.batterymaster.notification.lowpower.LowPowerManager;
import com.zenlanor.batterymaster.notification.toggle.ToggleManager;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.Tracker;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends NavigationBaseFragment implements View.OnClickListener {

    private ImageButton mBack;
    private LinearLayout mChargeMasterLL;
    private Button mChargeMasterBtn;
    private LinearLayout mNotificationToggleLL;
    private Button mNotificationToggleBtn;
    private LinearLayout mLowPowerReminderLL;
    private Button mLowPowerReminderBtn;
    private LinearLayout mLowPowerReminderPercentLL;
    private TextView mLowPowerReminderPercentTitle;
    private TextView mLowPowerReminderPercentPercent;
    private LinearLayout mDraningAppsReminderLL;
    private Button mDraningAppsReminderBtn;
    private LinearLayout mSavePowerShortcutLL;
    private LinearLayout mTemperatureLL;
    private LinearLayout mCoolDownReminderLL;
    private Button mCoolDownReminderBtn;

    /**
     * These mirror the stored preference values. initContent and the setters assign them, and
     * onClick reads them to decide which state to flip to.
     */
    private boolean mChargeMasterEnabled;
    private boolean mNotificationToggleEnabled;
    private boolean mLowPowerReminderEnabled;
    private int mLowPowerReminderPercent;
    private boolean mDraningAppsReminderEnabled;
    private int mTemperatureFormat;
    private boolean mCoolDownReminderEnabled;

    private TextView mTemperature;

    /**
     * Fetched in initContent. Every setter writes through it, so no setter may run before
     * initContent.
     */
    private SettingPreference mPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        findViews(view);
        // Must run after findViews, because the setters called by initContent touch the widgets
        // found there.
        initContent();
        return view;
    }

    private void findViews(View view) {
        mBack = (ImageButton) view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBatteryActivity().getRootView().popWindow(true);
            }
        });

        mChargeMasterLL = (LinearLayout) view.findViewById(R.id.setting_charge_master_ll);
        mChargeMasterBtn = (Button) view.findViewById(R.id.setting_charge_master_btn);
        mChargeMasterBtn.setOnClickListener(this);

        mNotificationToggleLL = (LinearLayout) view.findViewById(R.id.setting_notification_toggle_ll);
        mNotificationToggleBtn = (Button) view.findViewById(R.id.setting_notification_toggle_btn);
        mNotificationToggleBtn.setOnClickListener(this);

        mLowPowerReminderLL = (LinearLayout) view.findViewById(R.id.setting_low_power_ll);
        mLowPowerReminderBtn = (Button) view.findViewById(R.id.setting_low_power_btn);
        mLowPowerReminderBtn.setOnClickListener(this);

        mLowPowerReminderPercentLL = (LinearLayout) view.findViewById(R.id.setting_power_percent_ll);
        mLowPowerReminderPercentTitle = (TextView) view.findViewById(R.id.setting_power_percent_title);
        mLowPowerReminderPercentPercent = (TextView) view.findViewById(R.id.setting_power_percent_percent);
        mLowPowerReminderPercentLL.setOnClickListener(this);

        mDraningAppsReminderLL = (LinearLayout) view.findViewById(R.id.setting_draning_apps_ll);
        mDraningAppsReminderBtn = (Button) view.findViewById(R.id.setting_draning_apps_btn);
        mDraningAppsReminderBtn.setOnClickListener(this);

        mSavePowerShortcutLL = (LinearLayout) view.findViewById(R.id.setting_save_power_shortcut_ll);
        mSavePowerShortcutLL.setOnClickListener(this);

        mTemperatureLL = (LinearLayout) view.findViewById(R.id.setting_temperature_ll);
        mTemperature = (TextView) view.findViewById(R.id.setting_temperature_value);
        mTemperatureLL.setOnClickListener(this);

        mCoolDownReminderLL = (LinearLayout) view.findViewById(R.id.setting_cool_down_ll);
        mCoolDownReminderBtn = (Button) view.findViewById(R.id.setting_cool_down_btn);
        mCoolDownReminderBtn.setOnClickListener(this);
    }

    /**
     * The low-power enabled flag is applied before the percent, because setLowPowerReminderPercent
     * picks its text color from mLowPowerReminderEnabled; reversing the two lines would color the
     * percent row by the field's default value. On this path each setter also writes back the
     * value it just read, which leaves the preference unchanged.
     */
    private void initContent() {
        mPref = SettingPreference.getInstance();

        mChargeMasterEnabled = mPref.getChargeMasterEnabled();
        setChargeMasterEnabled(mChargeMasterEnabled);

        mNotificationToggleEnabled = mPref.getNotificationToggleEnabled();
        setNotificationToggleEnabled(mNotificationToggleEnabled);

        mLowPowerReminderEnabled = mPref.getLowPowerReminderEnabled();
        setLowPowerReminderEnabled(mLowPowerReminderEnabled);

        mLowPowerReminderPercent = mPref.getLowPowerReminderPercent();
        setLowPowerReminderPercent(mLowPowerReminderPercent);

        mDraningAppsReminderEnabled = mPref.getDrainingAppsReminderEnabled();
        setDrainingAppsReminderEnabled(mDraningAppsReminderEnabled);

        mTemperatureFormat = mPref.getTemperatureFormat();
        setTemperatureFormat(mTemperatureFormat);

        mCoolDownReminderEnabled = mPref.getCoolDownReminderEnabled();
        setCoolDownReminderEnabled(mCoolDownReminderEnabled);
    }

    /**
     * Sets the button background to setting_open or setting_close and stores the new state.
     * Starting or cancelling the matching notification is left to the caller in onClick.
     */
    private void setCoolDownReminderEnabled(boolean enabled) {
        if (enabled) {
            mCoolDownReminderBtn.setBackgroundResource(R.drawable.setting_open);
        } else {
            mCoolDownReminderBtn.setBackgroundResource(R.drawable.setting_close);
        }

        mCoolDownReminderEnabled = enabled;
        mPref.setCoolDownReminderEnabled(mCoolDownReminderEnabled);
    }

    /**
     * Follows the same pattern as the other boolean setters. Nothing here starts or stops a
     * notification for the charge-master state; only the dialog flow in showChargeMasterDialog
     * decides when this runs.
     */
    private void setChargeMasterEnabled(boolean enabled) {
        if (enabled) {
            mChargeMasterBtn.setBackgroundResource(R.drawable.setting_open);
        } else {
            mChargeMasterBtn.setBackgroundResource(R.drawable.setting_close);
        }

        mChargeMasterEnabled = enabled;
        mPref.setChargeMasterEnabled(mChargeMasterEnabled);
    }

    private void setNotificationToggleEnabled(boolean enabled) {
        if (enabled) {
            mNotificationToggleBtn.setBackgroundResource(R.drawable.setting_open);
        } else {
            mNotificationToggleBtn.setBackgroundResource(R.drawable.setting_close);
        }

        mNotificationToggleEnabled = enabled;
        mPref.setNotificationToggleEnabled(mNotificationToggleEnabled);
    }

    /**
     * Besides the button, this controls whether the percent row accepts clicks. While the reminder
     * is off, taps on the row do nothing, so the percent dialog cannot open.
     */
    private void setLowPowerReminderEnabled(boolean enabled) {
        if (enabled) {
            mLowPowerReminderBtn.setBackgroundResource(R.drawable.setting_open);
            mLowPowerReminderPercentLL.setClickable(true);
        } else {
            mLowPowerReminderBtn.setBackgroundResource(R.drawable.setting_close);
            mLowPowerReminderPercentLL.setClickable(false);
        }

        mLowPowerReminderEnabled = enabled;
        mPref.setLowPowerReminderEnabled(mLowPowerReminderEnabled);
    }

    /**
     * Recolors the title and the value from the current enabled flag, then shows the number with a
     * percent sign and stores it; for example, 15 is shown as "15%". It is called again after
     * every enable toggle to refresh the colors, with the percent unchanged.
     */
    private void setLowPowerReminderPercent(int percent) {

        if (mLowPowerReminderEnabled) {
            mLowPowerReminderPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_title_color));
            mLowPowerReminderPercentPercent.setTextColor(getResources().getColor(R.color.setting_item_title_color));
        } else {
            mLowPowerReminderPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_title_disable_color));
            mLowPowerReminderPercentPercent.setTextColor(getResources().getColor(R.color.setting_item_title_disable_color));
        }

        mLowPowerReminderPercentPercent.setText(percent + "%");

        mLowPowerReminderPercent = percent;
        mPref.setLowPowerReminderPercent(mLowPowerReminderPercent);
    }

    private void setDrainingAppsReminderEnabled(boolean enabled) {
        if (enabled) {
            mDraningAppsReminderBtn.setBackgroundResource(R.drawable.setting_open);
        } else {
            mDraningAppsReminderBtn.setBackgroundResource(R.drawable.setting_close);
        }

        mDraningAppsReminderEnabled = enabled;
        mPref.setDrainingAppsReminderEnabled(mDraningAppsReminderEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_charge_master_btn:
                showChargeMasterDialog();
                break;
            case R.id.setting_notification_toggle_btn:
                // The setter flips the field first, so the check below reads the new state; a
                // notification is shown when the feature turns on and cancelled when it turns off.
                setNotificationToggleEnabled(!mNotificationToggleEnabled);

                if (mNotificationToggleEnabled) {
                    ToggleManager.getInstance().showNotification();
                    Tracker.DefaultTracker.trackEvent("settings_page",
                            "click", "turn_on_notification_toggle");
                } else {
                    ToggleManager.getInstance().cancelNotification();
                    Tracker.DefaultTracker.trackEvent("settings_page",
                            "click", "turn_off_notification_toggle");
                }
                break;
            case R.id.setting_low_power_btn:
                setLowPowerReminderEnabled(!mLowPowerReminderEnabled);
                // Passing the unchanged percent again only recolors the percent row to match the
                // new enabled state.
                setLowPowerReminderPercent(mLowPowerReminderPercent);

                if (mLowPowerReminderEnabled) {
                    LowPowerManager.getInstance().showNotification();
                } else {
                    LowPowerManager.getInstance().cancelNotification();
                }
                break;
            case R.id.setting_power_percent_ll:
                showLowPowerReminderPercentDialog();
                break;
            case R.id.setting_draning_apps_btn:
                setDrainingAppsReminderEnabled(!mDraningAppsReminderEnabled);

                // Turning this on only stores the flag; turning it off also cancels any
                // draining-apps notification that is showing.
                if (!mDraningAppsReminderEnabled) {
                    DrainingAppManager.getInstance().cancelNotification();
                }
                break;
            case R.id.setting_save_power_shortcut_ll:
                // This entry is not a toggle: every tap creates the shortcut again and shows the
                // toast again.
                OneKeySavePowerActivity.createShortcut(getContext());
                Toast.makeText(getContext(), R.string.settings_save_power_shortcut_toast, Toast.LENGTH_SHORT).show();
                Tracker.DefaultTracker.trackEvent("settings_page",
                        "click", "save_power_shortcut");
                break;
            case R.id.setting_temperature_ll:
                showTemperatureSelectDialog();
                break;
            case R.id.setting_cool_down_btn:
                setCoolDownReminderEnabled(!mCoolDownReminderEnabled);
                // Same flow as the notification toggle: the setter updates the field, and the
                // cool-down notification is then shown or cancelled to match it.
                if (mCoolDownReminderEnabled) {
                    CoolDownManager.getInstance().showNotification();
                } else {
                    CoolDownManager.getInstance().cancelNotification();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the fragment has no context. The chosen percent goes through
     * setLowPowerReminderPercent, which both displays and stores it.
     */
    private void showLowPowerReminderPercentDialog() {

        if (getContext() != null) {
            SettingsLowPowerReminderPercentDialog dialog = new SettingsLowPowerReminderPercentDialog(getContext());
            dialog.setOnResultBack(new SettingsLowPowerReminderPercentDialog.OnResultBack() {
                @Override
                public void onResult(int percent) {
                    setLowPowerReminderPercent(percent);
                }
            });

            // A failure to show the dialog is logged and swallowed, leaving the stored percent
            // unchanged.
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Format 0 selects the first unit symbol, and any other value, not only 1, selects the second.
     * The value is stored in SettingPreference after the label is updated.
     */
    private void setTemperatureFormat(int format) {
        mTemperatureFormat = format;
        if (mTemperatureFormat == 0) {
            mTemperature.setText("\u2103");
        } else {
            mTemperature.setText("\u2109");
        }
        mPref.setTemperatureFormat(mTemperatureFormat);
    }

    private void showTemperatureSelectDialog() {

        if (getContext() != null) {

            // The event is tracked on every open, even when the user leaves the unit unchanged.
            Tracker.DefaultTracker.trackEvent("settings_temperature_unit", "click", "click_temperature_unit");

            SettingsTemperatureSelectDialog dialog = new SettingsTemperatureSelectDialog(getContext());
            dialog.setOnResultBack(new SettingsTemperatureSelectDialog.OnResultBack() {
                @Override
                public void onResult(int format) {
                    // Choosing the unit already in use does nothing. A new unit is stored first.
                    // Then the toggle and cool-down notifications are shown again, and a
                    // TemperatureFormatChangedEvent is posted on the default EventBus for its
                    // subscribers.
                    if (mTemperatureFormat != format) {
                        setTemperatureFormat(format);
                        ToggleManager.getInstance().showNotification();
                        CoolDownManager.getInstance().showNotification();

                        TemperatureFormatChangedEvent event = new TemperatureFormatChangedEvent();
                        EventBus.getDefault().post(event);
                    }
                }
            });

            // A failure to show the dialog is logged and swallowed, and the current unit stays in
            // place.
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turning the feature on happens at once, with no dialog; turning it off needs the disable
     * dialog, and only its callback clears the state. With no context, the off path does nothing.
     */
    private void showChargeMasterDialog() {
        if (!mChargeMasterEnabled) {

            Tracker.DefaultTracker.trackEvent("charge_master", "click",
                    "enable_settings_guide");

            setChargeMasterEnabled(true);
        } else {
            if (getContext() != null) {
                SettingsChargeMasterDisableDialog dialog = new SettingsChargeMasterDisableDialog(getContext());
                dialog.setDisableCallBack(new SettingsChargeMasterDisableDialog.DisableCallBack() {
                    @Override
                    public boolean disable() {
                        // Tracked and cleared inside the callback, so a dialog dismissed without
                        // confirming leaves charge master enabled.
                        Tracker.DefaultTracker.trackEvent("charge_master", "click",
                                "setting_disable");
                        setChargeMasterEnabled(false);
                        return false;
                    }
                });

                try {
                    dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
