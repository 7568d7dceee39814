/*
 * Receives WeChat's callback intents, lets the WeChat SDK dispatch them, and forwards each
 * response's errCode as a local broadcast before closing.
 */
package com.galmetra.qmsd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns the pay result here; its errCode goes on to PaymentActivity as a local broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept current so that getIntent returns the latest callback rather than the one that
        // created the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false for an intent the SDK cannot handle, and the screen then
        // closes at once.
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A local broadcast reaches only receivers in this app that are registered for exactly
        // this action string.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.qmsd.ction.weChatPay.result")
                .putExtra("resultCode", resp.errCode));
        finish();
    }
}
