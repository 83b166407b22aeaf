/*
 * Hosts the app's main screen: a root view with a navigation layer, a three-tab bar, and one
 * fragment per tab (Save, Charge, Rank) placed in a shared container. On the first launch after
 * install it also opens the splash screen on top. Tab choice reaches onSelect, which adds each
 * fragment lazily under its tag and then shows or hides fragments in one transaction. Across
 * recreation, the tag and navigation layer count go into the saved Bundle and are read back in
 * onCreate. Intent extras turn into an event that is kept until onResume and then posted once on
 * the default EventBus.
 */
package com.zenlanor.batterymaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.fragments.ChargeFragment;
import com.zenlanor.batterymaster.activities.fragments.RankFragment;
import com.zenlanor.batterymaster.activities.fragments.SaveFragment;
import com.zenlanor.batterymaster.eventbus.AutoOptmizeEvent;
import com.zenlanor.batterymaster.eventbus.StartCoolingEvent;
import com.zenlanor.batterymaster.utils.Constant;
import com.zenlanor.batterymaster.utils.LogUtil;
import com.zenlanor.batterymaster.views.ActivityRootView;
import com.zenlanor.batterymaster.views.TabLayout;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;

public class BatteryActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private static final String TAG = "BatteryActivity";

    /**
     * Marks that no tab is chosen yet. Because mCurrentIndex starts at this value, the first
     * onSelect call for any real index passes the change check.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * These strings are passed to addTab and also used as FragmentManager tags. onCreate finds the
     * restored fragments by the same strings, so a tab and its fragment must keep matching names.
     */
    private static final String TAB_SAVE = "Save";
    private static final String TAB_CHARGE = "Charge";
    private static final String TAB_RANK = "Rank";
    private static final String SAVED_STATE_CURRENT_TAG = "currentTag";
    private static final String SAVED_STATE_NAV_LAYER_NUM = "layer_num";

    private TabLayout mTabLayout;

    /**
     * Written into the saved Bundle. It stays null until the first onSelect case sets it.
     */
    private String mCurrentTag;
    private int mCurrentIndex = INVALID_INDEX;
    private Fragment mSaveFragment;
    private Fragment mChargeFragment;
    private Fragment mRankFragment;
    private ActivityRootView mRootView;
    // Asked for by a notification's intent; posted in onResume, once the Save screen listens.
    private Object mPendingEvent;

    /**
     * Maps a saved tag back to a tab position, in the order onCreate adds the tabs. For example,
     * "Charge" gives 1. A null, empty or unknown tag gives -1, which onCreate replaces with 0.
     */
    private int findIndexByTag(String tag) {
        int index = INVALID_INDEX;
        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case TAB_SAVE:
                    index = 0;
                    break;
                case TAB_CHARGE:
                    index = 1;
                    break;
                case TAB_RANK:
                    index = 2;
                    break;
            }
        }
        return index;
    }

    /**
     * If both extras are true, the auto-optimize event wins. If neither is set, any event already
     * pending stays in place. The event is only posted later, in onResume.
     */
    private void readExtras(Intent intent) {
        if (intent.getBooleanExtra(Constant.AUTO_OPTMIZE, false)) {
            mPendingEvent = new AutoOptmizeEvent();
        } else if (intent.getBooleanExtra(Constant.AUTO_COOL_DOWN, false)) {
            mPendingEvent = new StartCoolingEvent();
        }
    }

    private void startSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The root view sees each key event first. When it consumes one, returning true skips the
        // activity's default key handling.
        if (mRootView.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public ActivityRootView getRootView() {
        return mRootView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//        use once dependency to check
        if (!Once.beenDone(Once.THIS_APP_INSTALL, "first_launcher")) {
            startSplash();
            CBMasterApplication.getInstance().setFirstBoot(true);
            Once.markDone("first_launcher");


        }
        // The root view has to exist before the saved state is restored, because restoring the
        // layer count goes through its navigation layer.
        mRootView = new ActivityRootView(this);


//        1. get current Fragment instance if have.
//        2. get current tag Fragment instance if have.
        int nextIndex = INVALID_INDEX;
        // A non-null Bundle means the activity is being recreated, and the FragmentManager has
        // already re-added the fragments under their tags. Picking them up here lets onSelect show
        // or hide them instead of adding second copies.
        if (savedInstanceState != null) {
            mSaveFragment = getSupportFragmentManager().findFragmentByTag(TAB_SAVE);
            mChargeFragment = getSupportFragmentManager().findFragmentByTag(TAB_CHARGE);
            mRankFragment = getSupportFragmentManager().findFragmentByTag(TAB_RANK);
            nextIndex = findIndexByTag(savedInstanceState.getString(SAVED_STATE_CURRENT_TAG));
            int layerNum = savedInstanceState.getInt(SAVED_STATE_NAV_LAYER_NUM);
            LogUtil.e(TAG, "layerNum: " + layerNum);
            // Replays the child count that onSaveInstanceState stored for the navigation layer.
            mRootView.getNavigationLayer().restoreLayers(layerNum);
        }
        setContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRootView.setContentBackgroundResource(R.drawable.splash_bg);
        // The window background is cleared because the root view's content already draws
        // splash_bg.
        getWindow().setBackgroundDrawable(null);

        mTabLayout = mRootView.getTabLayout();
        mTabLayout.setTabColor(R.color.tab_color);
        mTabLayout.addTab(R.drawable.saver_mode, TAB_SAVE);
        mTabLayout.addTab(R.drawable.socket, TAB_CHARGE);
        mTabLayout.addTab(R.drawable.rank, TAB_RANK);
        mTabLayout.setOnTabSelectedListener(this);
        // A fresh start, or a saved tag that is unknown, gives -1; both fall back to the first
        // tab.
        if (nextIndex < 0) {
            nextIndex = 0;
        }
        mTabLayout.setSelectIndex(nextIndex);
        // Extras are read only on a fresh creation, so recreating the activity does not repeat the
        // requested action. Later intents to a running instance arrive through onNewIntent.
        if (savedInstanceState == null) {
            readExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume follows onNewIntent, so an event set here is posted in that same resume.
        readExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event is cleared after posting, so returning to the activity later does not send it
        // again.
        if (mPendingEvent != null) {
            EventBus.getDefault().post(mPendingEvent);
            mPendingEvent = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_CURRENT_TAG, mCurrentTag);
        // The navigation layer's child count is what gets stored as the layer number.
        int layerNum = mRootView.getNavigationLayer().getChildCount();
        outState.putInt(SAVED_STATE_NAV_LAYER_NUM, layerNum);
    }

    @Override
    public void onSelect(int index, TabLayout.TabInfo info) {
        LogUtil.e(TAG, "index: "+index);
        // Selecting the tab that is already current does nothing, so no transaction is built.
        if (index != mCurrentIndex) {
            mCurrentIndex = index;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every case follows the same steps. On the first visit it creates the fragment and
            // adds it with its tag; otherwise it shows the existing one. It then marks it visible,
            // hides the other two and marks them invisible, and records the tag. An index outside
            // 0..2 still updates mCurrentIndex but commits an empty transaction.
            switch (mCurrentIndex) {
                case 0:
//                    for save view
                    if (mSaveFragment == null) {
                        mSaveFragment = SaveFragment.newInstance();
                        transaction.add(R.id.fragment_container, mSaveFragment, TAB_SAVE);
                    } else {
                        transaction.show(mSaveFragment);
                    }
                    mSaveFragment.setUserVisibleHint(true);
                    if (mChargeFragment != null) {
                        mChargeFragment.setUserVisibleHint(false);
                        transaction.hide(mChargeFragment);
                    }
                    if (mRankFragment != null) {
                        mRankFragment.setUserVisibleHint(false);
                        transaction.hide(mRankFragment);
                    }
                    mCurrentTag = TAB_SAVE;
                    break;
                case 1:
//                    for charge view
                    if (mChargeFragment == null) {
                        mChargeFragment = ChargeFragment.newInstance();
                        transaction.add(R.id.fragment_container, mChargeFragment, TAB_CHARGE);
                    } else {
                        transaction.show(mChargeFragment);
                    }
                    mChargeFragment.setUserVisibleHint(true);
                    if (mSaveFragment != null) {
                        mSaveFragment.setUserVisibleHint(false);
                        transaction.hide(mSaveFragment);
                    }
                    if (mRankFragment != null) {
                        mRankFragment.setUserVisibleHint(false);
                        transaction.hide(mRankFragment);
                    }
                    mCurrentTag = TAB_CHARGE;
                    break;
                case 2:
//                    for rank view
                    if (mRankFragment == null) {
                        mRankFragment = RankFragment.newInstance();
                        transaction.add(R.id.fragment_container, mRankFragment, TAB_RANK);
                    } else {
                        transaction.show(mRankFragment);
                    }
                    mRankFragment.setUserVisibleHint(true);
                    if (mSaveFragment != null) {
                        mSaveFragment.setUserVisibleHint(false);
                        transaction.hide(mSaveFragment);
                    }
                    if (mChargeFragment != null) {
                        mChargeFragment.setUserVisibleHint(false);
                        transaction.hide(mChargeFragment);

                    }
                    mCurrentTag = TAB_RANK;
                    break;
                default:
                    break;
            }
            // A single commit applies the add or show and both hides together.
            transaction.commit();
        }
    }
}
