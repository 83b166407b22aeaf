/*
 * A card that shows the current battery temperature string from BatteryInfoManager and a button
 * that posts StartCoolingEvent on the default EventBus and logs a tracking event. The text is set
 * at construction only when the manager reports it is prepared. It is refreshed on every
 * connection or level callback and on each TemperatureFormatChangedEvent. Both subscriptions are
 * taken on attach and dropped on detach.
 */
package com.zenlanor.batterymaster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.eventbus.StartCoolingEvent;
import com.zenlanor.batterymaster.eventbus.TemperatureFormatChangedEvent;
import com.zenlanor.batterymaster.utils.BatteryInfoManager;
import com.zenlanor.batterymaster.utils.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Card View (Rapid Cooling)
 */
public class CardRapidCooling extends LinearLayout implements BatteryInfoManager.OnBatteryListener {
    private TextView mTemperature;
    private TextView mCoolingBtn;
    private Typeface mTypeface;

    public CardRapidCooling(Context context) {
        super(context);
        init(context);
    }

    public CardRapidCooling(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardRapidCooling(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void updateTemperature() {
        // Reads the manager's already formatted string, so a unit change only needs this re-read.
        mTemperature.setText(BatteryInfoManager.getInstance().getTemperatureString());
    }

    public void init(Context context) {
        // Inflating with this card as root adds the layout's children to the card, so the lookups
        // below find them.
        View view = inflate(context, R.layout.home_card_rapid_cooling, this);
        mTemperature = (TextView) view.findViewById(R.id.temperature);
        mCoolingBtn = (TextView) view.findViewById(R.id.cooling);
        mCoolingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //抛出事件开始降温
                EventBus.getDefault().post(new StartCoolingEvent());
                Tracker.DefaultTracker.trackEvent("homepage",
                        "click",
                        "click_phone_cooler_check_btn");
            }
        });
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINPro-Regular.otf");
        mTemperature.setTypeface(mTypeface);
        // Before the manager is prepared the text stays as the layout set it until the first
        // battery callback.
        if (BatteryInfoManager.getInstance().isPrepared()) {
            updateTemperature();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These are paired with unregister on detach, so battery callbacks and format-change
        // events reach the card only while it is attached.
        BatteryInfoManager.getInstance().registerListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConnected(boolean isConnected, boolean dispatchAllConnected) {
        // Both flags are ignored; any connection change just re-reads the temperature.
        updateTemperature();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BatteryInfoManager.getInstance().unRegisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLevelChanged(int level) {
        updateTemperature();
    }

    /**
     * Delivered on the main thread because the handler touches a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TemperatureFormatChangedEvent event) {
        updateTemperature();
    }
}
