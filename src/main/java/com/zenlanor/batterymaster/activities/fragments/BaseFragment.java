/*
 * Base for the app's fragments that logs each lifecycle step with the subclass name and turns hide
 * and show events into onShow and onHide hooks. The hooks are reached two ways: onHiddenChanged
 * fires them only when the hidden state actually flips, and onViewCreated fires onShow once after
 * the first layout pass if the user-visible hint is set. Subclasses extend the hooks and must call
 * super, as CallSuper requires.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenlanor.batterymaster.utils.LogUtil;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    private boolean mHidden; //Last hidden state, so repeated notifications are ignored
    /**
     * Root view handed to onViewCreated, kept for the one-shot layout listener and for subclasses.
     */
    protected View view;
    @CallSuper
    protected void onShow() {
        LogUtil.v(TAG, getClass().getSimpleName() + " onShow()");
    }

    @CallSuper
    protected void onHide() {
        LogUtil.v(TAG, getClass().getSimpleName() + " onHide()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v(TAG, getClass().getSimpleName() + ": onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onDestroyView()");
    }

    /**
     * Final, so subclasses react through onShow and onHide instead. mHidden starts false, so a
     * first call with false does nothing and a first call with true fires onHide.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (mHidden != hidden) {
            mHidden = hidden;

            if (mHidden) {
                onHide();
            } else {
                onShow();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.v(TAG, getClass().getSimpleName() + ": onStop()");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.v(TAG, getClass().getSimpleName() + ": onViewCreated()");
        this.view = view;
        if (this.view != null) {
            // The listener removes itself on its first call, so this path fires onShow at most
            // once per created view, and only after the views have been measured and laid out.
            this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (BaseFragment.this.view != null)
                        BaseFragment.this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (BaseFragment.this.getUserVisibleHint())
                        BaseFragment.this.onShow();
                }
            });
        }
    }
}
