/*
 * Shows a list of power-saver modes and opens a confirmation dialog for the mode the user taps.
 * Before the view is returned, onCreateView calls SaverModeUtil.saveCurrentAsDefault once, guarded
 * by a flag in SharedPreferencesUtils, and then findViews wires the back button and the list.
 * Every tap first checks the system write-settings permission. Without it, the user is sent to the
 * system screen that grants it. With it, the mode dialog opens, and the list redraws when the
 * dialog reports success.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.adapters.SaverModeAdapter;
import com.zenlanor.batterymaster.beans.SaverModeBean;
import com.zenlanor.batterymaster.dialog.SaverModeDialog;
import com.zenlanor.batterymaster.utils.SaverModeUtil;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;
import com.zenlanor.batterymaster.utils.Tracker;

public class SaverModeFragment extends NavigationBaseFragment implements AdapterView.OnItemClickListener {

    private ImageButton mBack;
    private ListView mListView;
    private SaverModeAdapter mModeAdapter;

    /**
     * Returns true below API 23, where there is no runtime check for this permission; from API 23
     * on, the answer comes from Settings.System.canWrite.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        // 6.0以上需要判断是否有修改系统设置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this.getContext());
        }
        return retVal;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saver_mode, container, false);

        // 如果默认的省电模式未记录，保存一次
        if (!SharedPreferencesUtils.getInstance().getDefaultModeSaved()) {
            SaverModeUtil.saveCurrentAsDefault();
            SharedPreferencesUtils.getInstance().setDefaultModeSaved(true);
        }
        findViews(view);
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

        mListView = (ListView) view.findViewById(R.id.mode_list);
        mModeAdapter = new SaverModeAdapter(getContext());
        mListView.setAdapter(mModeAdapter);
        mListView.setOnItemClickListener(this);
        // A cache color hint of 0 is transparent, so the list's own background stays visible while
        // it scrolls.
        mListView.setCacheColorHint(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without the permission, the tap only opens the grant screen, and the user has to tap the
        // mode again after coming back.
        if (!checkSystemWritePermission()) {
            openAndroidPermissionsMenu();
        } else {
            // The position is used directly as an index into SaverModeUtil.getSaverModeList(), so
            // the adapter's rows must follow that list's order.
            SaverModeBean bean = SaverModeUtil.getSaverModeList().get(position);
            SaverModeDialog dialog = new SaverModeDialog(getContext(), bean);
            dialog.setOnResultBack(new SaverModeDialog.OnResultBack() {
                @Override
                public void onResult(boolean result) {
                    // Only a successful result redraws the rows; a cancelled or failed dialog
                    // leaves the list as it was.
                    if (result) {
                        mModeAdapter.notifyDataSetChanged();
                    }
                }
            });

            // A failure to show the dialog is logged and swallowed, and the tracking event below
            // still fires.
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The label is built from the mode id in lower case; for example, an id "Smart" is
            // sent as "click_smart".
            Tracker.DefaultTracker.trackEvent("saver_mode_page",
                    "click", "click_" + bean.getId().toLowerCase());
        }
    }

    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The grant screen is opened for the package named in this URI.
        intent.setData(Uri.parse("package:com.zenlanor.batterymaster.offline"));
        startActivity(intent);
    }
}
