/*
 * onCreate builds the UIHandler first, so every hook can use it. initGlobalAttributes runs before
 * setContentView, so subclasses read extras or saved state before inflating and wiring views.
 * onSaveInstanceState forwards to saveInstanceState, and that bundle comes back to
 * initGlobalAttributes on recreation.
 */
package com.galmetra.qmsd.common.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galmetra.qmsd.common.network.NetworkStatus;

/**
 * Base of every screen: onCreate runs initGlobalAttributes, setContentView, initUI and initData in
 * that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    protected UIHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new UIHandler(this);
        initGlobalAttributes(savedInstanceState);
        setContentView();
        initUI();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that is still showing before the screen goes away.
        uiHandler.dismissProgressDialog();
        super.onDestroy();
    }

    protected abstract void setContentView();

    protected abstract void initUI();

    protected abstract void initData();

    protected abstract void saveInstanceState(Bundle outState);

    protected abstract void initGlobalAttributes(Bundle savedInstanceState);

    /**
     * Shows the failure's message when asked and closes the screen when asked.
     */
    public void processNetWorkFailed(NetworkStatus status, boolean showToast, boolean finish) {
        if (showToast) {
            uiHandler.showToast(status.getMessage());
        }
        if (finish) {
            // The toast is shown first and is not tied to this screen, so it stays visible after
            // finish().
            finish();
        }
    }
}
