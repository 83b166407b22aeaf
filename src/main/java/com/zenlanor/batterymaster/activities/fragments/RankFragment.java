/*
 * Shows processes with their percentage share in a list, can hide system apps, and lets each row
 * open that app's settings details page. The list mData is filled from the
 * BackgroundProcessManager singleton. While the view exists, this fragment is registered as the
 * manager's change listener, and each onProcessChanged call rebuilds and refilters mData. The
 * selected state of mSystemCheckView is the only record of whether system apps are hidden: onClick
 * flips it and onProcessChanged reads it. RankAdapter reads the mData field on every call, so
 * replacing the field changes what the list shows.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.zenlanor.batterymaster.utils.BackgroundProcessManager;
import com.zenlanor.batterymaster.utils.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 耗电排行的fragment
 */
public class RankFragment extends NavigationBaseFragment
        implements View.OnClickListener, BackgroundProcessManager.OnProcessChangedListener {
    /**
     * Current rows. getAllProcess replaces them as a whole, and getAppProcess filters them in
     * place.
     */
    private List<ProcessBean> mData = new ArrayList<>();
    private RankAdapter mAdapter;
    private ListView mListView;
    private ImageView mSystemCheckView;

    // 获取所有应用
    private List<ProcessBean> getAllProcess() {
        // Fetches a list from the manager with the argument 0.01F. Callers assign the result to
        // mData.
        return BackgroundProcessManager.getInstance().cloneAllProcess(0.01F);
    }

    // 获取非系统应用
    private List<ProcessBean> getAppProcess() {
        // Removes system entries from mData itself through the iterator, which lets it delete
        // while iterating without a ConcurrentModificationException, and returns that same list.
        // Because the removed entries are gone, turning the filter off must refetch with
        // getAllProcess rather than undo the removal.
        Iterator<ProcessBean> it = mData.listIterator();
        while (it.hasNext()) {
            ProcessBean item = it.next();
            if (item.isSystem()) it.remove();
        }
        return mData;
    }

    private void initView(View view) {
        view.findViewById(R.id.back).setOnClickListener(v -> getBatteryActivity().getRootView().popWindow(true));
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new RankAdapter();
        mListView.setAdapter(mAdapter);
        mSystemCheckView = (ImageView) view.findViewById(R.id.system_check);
        mSystemCheckView.setOnClickListener(this);
        view.findViewById(R.id.hide_tip).setOnClickListener(this);

        // Paired with unRegisterListener in onDestroyView, so callbacks only arrive while this
        // view hierarchy exists.
        BackgroundProcessManager.getInstance().registerListener(this);
    }

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The check icon and the hide tip text share one toggle, so tapping either one flips
            // the same selected state.
            case R.id.system_check:
            case R.id.hide_tip:
                boolean isSelected = !mSystemCheckView.isSelected();
                mSystemCheckView.setSelected(isSelected);
                if (isSelected) {
                    Tracker.DefaultTracker.trackEvent("consumption_page", "click", "turn_on_hide_system_app");
                    mData = getAppProcess();
                } else {
                    Tracker.DefaultTracker.trackEvent("consumption_page", "click", "turn_off_hide_system_app");
                    mData = getAllProcess();
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BackgroundProcessManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the list is fetched directly. On later starts it asks the manager to
        // detect(true) and leaves mData as it is until onProcessChanged rebuilds it.
        if (mData.isEmpty()) {
            mData = getAllProcess();
        } else {
            BackgroundProcessManager.getInstance().detect(true);
        }
    }

    @Override
    public void onProcessChanged(int count) {
        // Refetching the full list first and then refiltering keeps the hide-system choice in
        // effect across refreshes.
        mData = getAllProcess();
        if (mSystemCheckView.isSelected()) mData = getAppProcess();
        mAdapter.notifyDataSetChanged();
    }

    /** 列表适配器 */
    class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 for both null and empty data.
            if (mData != null && mData.size() != 0) {
                return mData.size();
            } else {
                return 0;
            }
        }

        @Override
        public ProcessBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView and its tagged Holder, so only new rows inflate and look up
            // their child views.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(CBMasterApplication.getInstance()).inflate(R.layout.rank_list_item, parent, false);
                holder.icon = convertView.findViewById(R.id.appIcon);
                holder.name = convertView.findViewById(R.id.appName);
                holder.percent = convertView.findViewById(R.id.txtProgress);
                holder.progress = convertView.findViewById(R.id.progress);
                holder.stopButton = convertView.findViewById(R.id.stop_btn);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ProcessBean data = getItem(position);
            holder.name.setText(data.getName());
            holder.icon.setImageDrawable(data.getIcon());
            // Worked example: a percent of 12.789 shows as 12.79% and sets the progress bar to 12,
            // since the int cast truncates.
            double percent = data.getPercent();
            holder.percent.setText(format(percent));
            holder.progress.setProgress((int) percent);
            // Disabled apps get the stopped background, the stopped color and a disabled button.
            // The else branch sets all three back, because a recycled row still carries the
            // previous row's styling.
            if (data.isDisable()) {
                holder.stopButton.setBackground(CBMasterApplication.getInstance().getResources().getDrawable(R.drawable.rank_button_stopped));
                holder.stopButton.setTextColor(CBMasterApplication.getInstance().getResources().getColor(R.color.stopped_button));
                holder.stopButton.setEnabled(false);
            } else {
                holder.stopButton.setBackground(CBMasterApplication.getInstance().getResources().getDrawable(R.drawable.rank_button));
                holder.stopButton.setTextColor(CBMasterApplication.getInstance().getResources().getColor(R.color.stop_button));
                holder.stopButton.setEnabled(true);
            }
            // System apps label the button check and other apps label it stop. Both labels open
            // the same details page.
            if (data.isSystem()) {
                holder.stopButton.setText(R.string.check);
            } else {
                holder.stopButton.setText(R.string.stop);
            }

            // Captured as final so the click listener opens details for this row's package.
            final String packageName = data.getPackageName();
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Tracker.DefaultTracker.trackEvent("consumption_page", "click", "click_stop_btn");
                        // This opens the system settings page for the package. A settings app without
                        // that page opens the same details through the public action instead.
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                        i.setData(Uri.fromParts("package", packageName, null));
                        startActivity(i);
                    } catch (Exception e) {
                        // Runs for any exception from the explicit-component attempt, including
                        // the case where no such activity exists.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
                    }
                }
            });

            return convertView;
        }

        private String format(double percent) {
            // Locale.ENGLISH keeps a dot as the decimal separator on every device, and %% prints a
            // literal percent sign, so 3.456 becomes 3.46%.
            return String.format(Locale.ENGLISH, "%1$.2f%%", percent);
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on reused rows.
     */
    class Holder {
        ImageView icon;
        TextView name;
        TextView percent;
        ProgressBar progress;
        Button stopButton;
    }
}
