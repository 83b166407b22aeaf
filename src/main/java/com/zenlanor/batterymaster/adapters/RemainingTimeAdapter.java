/*
 * Shows a fixed list of eight usage scenarios, each with an icon, a label and an estimated
 * remaining battery time. Each row's time is worked out again every time the row is bound. It
 * takes the current level from the BatteryInfoManager singleton and the row's factor, passes them
 * to BatteryUtil, and formats the result as text. Rows reuse recycled views through a ViewHolder
 * kept in the view's tag.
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
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;

import java.util.LinkedList;
import java.util.List;

public class RemainingTimeAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Static and public, so every adapter instance and any other caller share this one mutable
     * list. The insertion order is the row order, and each float is that row's factor for the
     * remaining-time calculation.
     */
    public static final List<RemainingTimeItem> sRemainingTimeList = new LinkedList<RemainingTimeItem>() {{
        add(new RemainingTimeItem(R.drawable.standby, R.string.standby, 79.7f));
        add(new RemainingTimeItem(R.drawable.phone, R.string.calls, 26.5f));
        add(new RemainingTimeItem(R.drawable.browsing, R.string.browsing, 21.2f));
        add(new RemainingTimeItem(R.drawable.wifi, R.string.WiFi, 23.9f));
        add(new RemainingTimeItem(R.drawable.video, R.string.video, 18.6f));
        add(new RemainingTimeItem(R.drawable.music, R.string.music, 37.2f));
        add(new RemainingTimeItem(R.drawable.gps, R.string.gps, 10.6f));
        add(new RemainingTimeItem(R.drawable.photos, R.string.photos, 12.7f));
    }};

    /**
     * The context is used only to get a LayoutInflater when a new row view has to be inflated.
     */
    public RemainingTimeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return sRemainingTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return sRemainingTimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list's order is fixed, so the position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its child views looked up only when the list has no recycled
        // view to hand over. Recycled views already carry their holder in the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            // Passing false for attachToRoot leaves attaching the row to the list, while the
            // parent still supplies the layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.remaining_time_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.remainingTime = (TextView) convertView.findViewById(R.id.remaining_time);
            holder.divideLine = convertView.findViewById(R.id.divide_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RemainingTimeItem item = sRemainingTimeList.get(position);
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        // This is computed on each bind rather than stored, so the text reflects the battery level
        // at the moment the row is drawn.
        holder.remainingTime.setText(getRemainingTime(item.factor));
        // Both branches are needed because a recycled view may come from the former last row with
        // its divider hidden. With eight items, only position 7 hides it.
        if (position == getCount() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Stores resource ids rather than resolved text or drawables, so the views resolve them when
     * the row is bound.
     */
    public static class RemainingTimeItem {
        public int icon;
        public int name;
        public float factor;

        RemainingTimeItem(int icon, int name, float factor) {
            this.icon = icon;
            this.name = name;
            this.factor = factor;
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView remainingTime;
        View divideLine;
    }

    /**
     * Reads the level from the shared BatteryInfoManager instance at call time and turns the
     * computed time into a display string.
     */
    private String getRemainingTime(float factor) {
        BatteryInfoManager manager = BatteryInfoManager.getInstance();
        return BatteryUtil.seconds2HourMinute(BatteryUtil.getBatteryRemainingTime(manager.getLevel(), factor));
    }
}
