/*
 * Lets the user pick a low-battery reminder threshold from five radio buttons: 10, 15, 20, 25 and
 * 30 percent. init preselects the button that matches the stored preference. Selecting any button
 * reports its percent to the optional callback and then closes the dialog.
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

public class SettingsLowPowerReminderPercentDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
    private OnResultBack mCallBack;

    public interface OnResultBack {
        void onResult(int value);
    }

    public SettingsLowPowerReminderPercentDialog(Context context) {
        super(context, R.style.popdialog);
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.settings_low_power_reminder_percent_dialog, null);
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg);
        // The listener is attached before the preselecting check call, so that call also fires
        // onCheckedChanged. During the constructor mCallBack is still null, so that first firing
        // only reaches dismiss() on a dialog that is not yet shown.
        radioGroup.setOnCheckedChangeListener(this);
        switch (SettingPreference.getInstance().getLowPowerReminderPercent()) {
            case 10:
                radioGroup.check(R.id.rb_percent_10);
                break;
            case 15:
                radioGroup.check(R.id.rb_percent_15);
                break;
            case 20:
                radioGroup.check(R.id.rb_percent_20);
                break;
            case 25:
                radioGroup.check(R.id.rb_percent_25);
                break;
            case 30:
                radioGroup.check(R.id.rb_percent_30);
                break;
            // Any stored value other than the five options, for example 12, falls back to the 30
            // percent button.
            default:
                radioGroup.check(R.id.rb_percent_30);
                break;
        }
        setContentView(contentView);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // 30 is kept when checkedId matches none of the five button ids.
        int percent = 30;
        switch (checkedId) {
            case R.id.rb_percent_10:
                percent = 10;
                break;
            case R.id.rb_percent_15:
                percent = 15;
                break;
            case R.id.rb_percent_20:
                percent = 20;
                break;
            case R.id.rb_percent_25:
                percent = 25;
                break;
            case R.id.rb_percent_30:
                percent = 30;
                break;
        }
        if (mCallBack != null) {
            mCallBack.onResult(percent);
        }
        // Every selection dismisses the dialog, so one tap both saves the choice through the
        // callback and closes the dialog.
        dismiss();
    }

    public void setOnResultBack(OnResultBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void show() {
        // The width and height are set after super.show(), so the dialog fills the screen width
        // and wraps the height of the radio list.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(windowParams);
    }
}
