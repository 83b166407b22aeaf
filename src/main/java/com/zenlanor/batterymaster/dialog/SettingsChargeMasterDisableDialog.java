/*
 * Asks the user to confirm disabling a feature, using two text buttons, disable and cancel, from
 * an inflated layout. Both buttons dismiss the dialog if it is showing. Only disable then calls
 * the callback set through setDisableCallBack, and its boolean result is ignored.
 */
package com.zenlanor.batterymaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;

public class SettingsChargeMasterDisableDialog extends Dialog implements View.OnClickListener {
    private TextView mDisable;
    private TextView mCancel;
    private DisableCallBack mDisableCallBack;

    public interface DisableCallBack{
        boolean disable();
    }

    public SettingsChargeMasterDisableDialog(Context context) {
        super(context, R.style.popdialog);
        init(context);
    }

    private void applyEvent() {
        mDisable.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.settings_smart_locker_disable_dialog, null);
        mDisable = (TextView) contentView.findViewById(R.id.smart_locker_disable);
        mCancel = (TextView) contentView.findViewById(R.id.smart_locker_cancel);
        applyEvent();
        setContentView(contentView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.smart_locker_disable:
                if (isShowing()) {
                    dismiss();
                }
                // The dialog is dismissed before the callback runs. setDisableCallBack must be
                // called before disable is tapped, because there is no null check here.
                mDisableCallBack.disable();
                break;
            case R.id.smart_locker_cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    public void setDisableCallBack(DisableCallBack disableCallBack) {
        mDisableCallBack = disableCallBack;
    }

    @Override
    public void show() {
        // The window is resized after super.show(), so it takes the full screen width and wraps
        // its content height.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(windowParams);
    }
}
