/*
 * Shows a list of remaining-time items from RemainingTimeAdapter and redraws it whenever
 * BatteryInfoManager reports a connection or level change. The listener is registered in onStart
 * and removed in onStop, so updates only arrive while the fragment is started. Item taps only send
 * a tracking event.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.adapters.RemainingTimeAdapter;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.Tracker;

public class RemainingTimeFragment extends NavigationBaseFragment implements AdapterView.OnItemClickListener,
		BatteryInfoManager.OnBatteryListener {
	private ImageButton mBack;

	private ListView mListView;
	private RemainingTimeAdapter mAdapter;

	private void findViews(View view) {
		mBack = (ImageButton) view.findViewById(R.id.back);
		mBack.setOnClickListener(v -> getBatteryActivity().getRootView().popWindow(true));

		mListView = (ListView) view.findViewById(R.id.remaining_list);
		mAdapter = new RemainingTimeAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// A cache color hint of 0 is transparent, which stops the list from painting a solid
		// background while it scrolls.
		mListView.setCacheColorHint(0);
	}

	@Override
	public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
		mAdapter.notifyDataSetChanged();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remaining_time, container, false);
		findViews(view);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is read from the adapter's static list by position. Its name string is
		// lowercased and stripped of hyphens to build the label, so Wi-Fi would give
		// click_wifi_img.
		RemainingTimeAdapter.RemainingTimeItem item = RemainingTimeAdapter.sRemainingTimeList.get(position);
		Tracker.DefaultTracker.trackEvent("remaining_time_page", "click",
				"click_" + CBMasterApplication.getInstance().getString(item.name).toLowerCase().replace("-", "") + "_img");
	}

	@Override
	public void onLevelChanged(int level) {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		BatteryInfoManager.getInstance().registerListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		BatteryInfoManager.getInstance().unRegisterListener(this);
	}
}
