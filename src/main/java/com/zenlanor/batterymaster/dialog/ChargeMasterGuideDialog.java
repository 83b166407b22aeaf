/*
 * Inflates the guide layout into a dialog styled popdialog and wires its enable button to this
 * class. A click dismisses the dialog if it is showing, then calls the callback.
 */
package com.zenlanor.batterymaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlanor.batterymaster.R;

/**
 * Offers to turn charge master on; Enable closes the dialog and calls the callback.
 */
public class ChargeMasterGuideDialog extends Dialog implements View.OnClickListener {

	private EnableCallBack mEnableCallBack;

	public ChargeMasterGuideDialog(Context context) {
		super(context, R.style.popdialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.charge_master_guide_dialog, null);
		layout.findViewById(R.id.charge_master_guide_enable).setOnClickListener(this);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (isShowing()) {
			dismiss();
		}
		// The callback must be set before the button can be clicked. Its boolean result is not
		// used here.
		mEnableCallBack.enable();
	}

	public void setEnableCallBack(EnableCallBack callBack) {
		mEnableCallBack = callBack;
	}

	public interface EnableCallBack {
		boolean enable();
	}
}
