/*
 * A card showing three rows, each with an icon, a label and an estimated remaining time, filled
 * from the first three entries of RemainingTimeAdapter.sRemainingTimeList. Each estimate is
 * computed by BatteryUtil from the current battery level and the entry's factor, then formatted as
 * hours and minutes. Rows are filled at construction and refreshed on every connection or level
 * callback while the card is attached. A tap anywhere on the card posts StartRemainingTimeEvent.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.adapters.RemainingTimeAdapter;
import com.zenlanor.batterymaster.eventbus.StartRemainingTimeEvent;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.BatteryUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Card View (Remaining Time)
 */
public class CardRemainingTime extends LinearLayout implements BatteryInfoManager.OnBatteryListener {
    private ImageView mIcon1;
    private ImageView mIcon2;
    private ImageView mIcon3;

    private TextView mDesc1;
    private TextView mDesc2;
    private TextView mDesc3;

    private TextView mRemainingTime1;
    private TextView mRemainingTime2;
    private TextView mRemainingTime3;
    private Typeface mTypeface;

    public CardRemainingTime(Context context) {
        super(context);
        init(context);
    }

    public CardRemainingTime(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardRemainingTime(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Turns the manager's current level and this row's factor into a remaining time in seconds,
     * then into an hour-minute string.
     */
    private String getRemainingTime(float ratio) {
        return BatteryUtil.seconds2HourMinute(BatteryUtil.getBatteryRemainingTime(
                BatteryInfoManager.getInstance().getLevel(), ratio));
    }

    private void updateRemainingTime() {
        // Needs at least three entries in the shared list; entry 0 fills row 1, entry 1 row 2 and
        // entry 2 row 3, in a fixed order.
        RemainingTimeAdapter.RemainingTimeItem remainingTimeItem = RemainingTimeAdapter.sRemainingTimeList.get(0);
        mIcon1.setImageResource(remainingTimeItem.icon);
        mDesc1.setText(remainingTimeItem.name);
        mRemainingTime1.setText(getRemainingTime(remainingTimeItem.factor));

        remainingTimeItem = RemainingTimeAdapter.sRemainingTimeList.get(1);
        mIcon2.setImageResource(remainingTimeItem.icon);
        mDesc2.setText(remainingTimeItem.name);
        mRemainingTime2.setText(getRemainingTime(remainingTimeItem.factor));

        remainingTimeItem = RemainingTimeAdapter.sRemainingTimeList.get(2);
        mIcon3.setImageResource(remainingTimeItem.icon);
        mDesc3.setText(remainingTimeItem.name);
        mRemainingTime3.setText(getRemainingTime(remainingTimeItem.factor));
    }

    public void init(Context context) {
        View view = inflate(context, R.layout.home_card_remaining_time, this);
        mIcon1 = (ImageView) view.findViewById(R.id.icon1);
        mIcon2 = (ImageView) view.findViewById(R.id.icon2);
        mIcon3 = (ImageView) view.findViewById(R.id.icon3);
        mDesc1 = (TextView) view.findViewById(R.id.des1);
        mDesc2 = (TextView) view.findViewById(R.id.des2);
        mDesc3 = (TextView) view.findViewById(R.id.des3);
        mRemainingTime1 = (TextView) view.findViewById(R.id.remain_time1);
        mRemainingTime2 = (TextView) view.findViewById(R.id.remain_time2);
        mRemainingTime3 = (TextView) view.findViewById(R.id.remain_time3);

        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        mRemainingTime1.setTypeface(mTypeface);
        mRemainingTime2.setTypeface(mTypeface);
        mRemainingTime3.setTypeface(mTypeface);
        // The inflated view is the card itself, so the whole card is the tap target.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //抛出事件查看剩余时间
                EventBus.getDefault().post(new StartRemainingTimeEvent());
            }
        });
        // Runs without a prepared check and uses whatever level the manager holds at construction;
        // callbacks after attach refresh it.
        updateRemainingTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach, so level updates reach the card only while it is
        // attached.
        BatteryInfoManager.getInstance().registerListener(this);
    }

    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        updateRemainingTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BatteryInfoManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onLevelChanged(int level) {
        updateRemainingTime();
    }
}
