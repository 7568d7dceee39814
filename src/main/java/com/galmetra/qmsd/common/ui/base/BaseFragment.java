/*
 * onAttach casts the host context to AppCompatActivity, so these fragments may only be attached to
 * such activities, and uiHandler is null before onAttach.
 */
package com.galmetra.qmsd.common.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.galmetra.qmsd.common.network.NetworkStatus;

/**
 * Base of the tabs and sign fragments; uiHandler works from onAttach on.
 */
public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    protected UIHandler uiHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        uiHandler = new UIHandler((AppCompatActivity) context);
    }

    /**
     * Unlike the activity's version, this never closes anything; it only toasts when asked.
     */
    public void processNetWorkFailed(NetworkStatus status, boolean showToast) {
        if (showToast) {
            uiHandler.showToast(status.getMessage());
        }
    }
}
