/*
 * Shows a modal confirmation dialog with disable and cancel buttons; back presses and outside
 * touches cannot close it, so it closes only through those two buttons.
 */
package com.zenlanor.batterymaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;

public class ChargeMasterDisableDialog extends Dialog implements View.OnClickListener {

	private TextView mDisable;
	
	private TextView mCancel;

	private DisableCallBack mDisableCallBack;

	public ChargeMasterDisableDialog(Context context) {
		super(context, R.style.popdialog);
		init(context);
	}
	
	private void applyEvent() {
		mDisable.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	private void init(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.smart_locker_disable_dialog, null);
		mDisable = (TextView) layout.findViewById(R.id.smart_locker_disable);
		mCancel = (TextView) layout.findViewById(R.id.smart_locker_cancel);
		applyEvent();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smart_locker_disable:
			if (isShowing()) {
				dismiss();
			}
			// Runs after dismissing, so the dialog is already closing; a callback must be
			// registered through setDisableCallBack before this click, and its boolean result is
			// not used.
			mDisableCallBack.disable();
			break;
		case R.id.smart_locker_cancel:
			if(isShowing()){
				dismiss();
			}
			break;
		}

	}

	public void setDisableCallBack(DisableCallBack callBack) {
		mDisableCallBack = callBack;
	}

	/**
	 * Implemented by the caller to carry out the disable action once the user confirms.
	 */
	public interface DisableCallBack {
		boolean disable();
	}
}
