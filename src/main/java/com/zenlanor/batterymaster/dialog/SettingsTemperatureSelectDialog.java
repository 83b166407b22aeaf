/*
 * Shows a radio-button dialog for picking the temperature unit, preselecting the stored format
 * from SettingPreference (0 Celsius, 1 Fahrenheit). When the user picks a unit other than the
 * stored one, it logs a tracker event, hands the new value to the registered OnResultBack and
 * dismisses. Re-picking the stored unit does nothing. The dialog never writes the preference
 * itself; only the callback receives the value.
 */
package com.zenlanor.batterymaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.preference.SettingPreference;
import com.zenlanor.batterymaster.utils.Tracker;

public class SettingsTemperatureSelectDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
    private OnResultBack mCallBack;

    public SettingsTemperatureSelectDialog(Context context) {
        super(context, R.style.popdialog);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.settings_temperature_select_dialog, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg);
        // The listener is set before check(), so the preselection below already calls
        // onCheckedChanged. For stored values 0 and 1 that call returns early, because the checked
        // unit matches the stored one.
        radioGroup.setOnCheckedChangeListener(this);

        // 0 = Celsius, 1 = Fahrenheit
        switch (SettingPreference.getInstance().getTemperatureFormat()) {
            case 0:
                radioGroup.check(R.id.rb_celsius);
                break;
            case 1:
                radioGroup.check(R.id.rb_fahrenheit);
                break;
            // Any other stored value is shown as Celsius.
            default:
                radioGroup.check(R.id.rb_celsius);
                break;
        }

        setContentView(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        int oldValue = SettingPreference.getInstance().getTemperatureFormat();
        // target stays 0 (Celsius) unless the Fahrenheit branch sets 1. A checkedId matching
        // neither case also reaches the callback with 0.
        int target = 0;
        switch (checkedId) {
            case R.id.rb_celsius:
                if (oldValue != 0) {
                    Tracker.DefaultTracker.trackEvent("settings_temperature_unit", "click", "click_temperature_unit_c");
                } else {
                    // Returning skips both the callback and dismiss(), so re-selecting the current
                    // unit leaves the dialog open.
                    return;
                }
                break;
            case R.id.rb_fahrenheit:
                if (oldValue != 1) {
                    Tracker.DefaultTracker.trackEvent("settings_temperature_unit", "click", "click_temperature_unit_f");
                    target = 1;
                } else {
                    return;
                }
                break;
        }
        // The callback is optional; without one the choice is only tracked before the dialog
        // closes.
        if (null != mCallBack) {
            mCallBack.onResult(target);
        }
        dismiss();
    }

    public void setOnResultBack(OnResultBack callback) {
        mCallBack = callback;
    }

    @Override
    public void show() {
        super.show();
        // Stretches the window to full width with height fitting its content, reapplied on every
        // show().
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public interface OnResultBack {
        void onResult(int value);
    }
}
