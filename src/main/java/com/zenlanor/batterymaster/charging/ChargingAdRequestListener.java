/*
 * Handles the ad request result for ChargingActivity. A non-empty response stores the first item
 * in the activity's mAdItem and then, on the UI thread, builds whichever ad view adSourceIsAdmob
 * selects. A failure, a null list or an empty list leaves the activity unchanged.
 */
package com.zenlanor.batterymaster.charging;

import com.dolphin.ads.mediation.ad.MediationAdItem;
import com.dolphin.ads.mediation.request.RequestListener;

import java.util.List;

class ChargingAdRequestListener implements RequestListener {

	final ChargingActivity activity;

	ChargingAdRequestListener(ChargingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailed(String err) {
	}

	@Override
	public void onSuccess(List<MediationAdItem> responses) {
		if (responses != null && responses.size() != 0) {
			activity.mAdItem = responses.get(0);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.adSourceIsAdmob()) {
						activity.setupChargingAdmobView();
					} else {
						activity.setupChargingAdView();
					}
				}
			});
		}
	}

}
