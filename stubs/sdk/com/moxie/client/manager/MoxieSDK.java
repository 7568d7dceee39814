/*
 * Stand-in for the Moxie data-import SDK, which can't be had here. start imports nothing: it
 * calls the callback once, on the main thread, with nextCode (0, a failed import, unless a test
 * sets another).
 */
package com.moxie.client.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.moxie.client.model.MxParam;

public class MoxieSDK {

    public static int nextCode = 0;

    private static final MoxieSDK INSTANCE = new MoxieSDK();

    public static MoxieSDK getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, MxParam param, final MoxieCallBack callBack) {
        final int code = nextCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.callback(new MoxieContext(), new MoxieCallBackData(code, code == 1 ? "" : "导入未完成"));
            }
        });
    }
}
