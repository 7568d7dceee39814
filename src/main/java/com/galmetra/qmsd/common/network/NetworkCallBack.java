package com.galmetra.qmsd.common.network;

/**
 * Callbacks of one request, all on the main thread: onStart before it is sent, then onSuccess with
 * the reply's payload JSON or onFail.
 */
public interface NetworkCallBack {

    void onStart();

    void onSuccess(String result);

    void onFail(NetworkStatus status);
}
