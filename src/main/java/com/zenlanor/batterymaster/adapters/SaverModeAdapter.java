/*
 * Lists the power-saving modes supplied by SaverModeUtil as rows with a title, a description and a
 * radio-style icon. The icon is drawn as selected only for the mode whose id matches the current
 * mode stored in SharedPreferencesUtils. The list is fetched once, while the selection is read
 * again on every bind. After the stored mode changes, redrawing the rows moves the checked icon
 * without rebuilding the adapter.
 */
package com.zenlanor.batterymaster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.beans.SaverModeBean;
import com.zenlanor.batterymaster.utils.SaverModeUtil;
import com.zenlanor.batterymaster.utils.SharedPreferencesUtils;

import java.util.List;

public class SaverModeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SaverModeBean> mSaverModeList;

    public SaverModeAdapter(Context context) {
        mContext = context;
        // The list is taken once here, so modes added to SaverModeUtil later appear only in a new
        // adapter.
        mSaverModeList = SaverModeUtil.getSaverModeList();
    }

    @Override
    public int getCount() {
        return mSaverModeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaverModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views and their child lookups are created once, then reused through the tag on later
        // binds.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.saver_mode_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.saver_mode_title);
            holder.desc = (TextView) convertView.findViewById(R.id.saver_mode_desc);
            holder.selected = (ImageView) convertView.findViewById(R.id.saver_mode_selecte);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SaverModeBean saverModeBean = mSaverModeList.get(position);
        holder.title.setText(saverModeBean.getName());
        holder.desc.setText(saverModeBean.getDescription());
        // The bean's id must not be null, because equals is called on it. Both image branches are
        // set so that a recycled row never keeps a stale checked icon.
        if (saverModeBean.getId().equals(SharedPreferencesUtils.getInstance().getCurrentSaverMode())) {
            holder.selected.setImageResource(R.drawable.setting_radio_selected);
        } else {
            holder.selected.setImageResource(R.drawable.setting_radio_unselected);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView desc;
        ImageView selected;
    }
}
