/*
 * Stand-in for the Moxie SDK's callback type (see MoxieSDK).
 */
package com.moxie.client.manager;

public interface MoxieCallBack {

    boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData);
}
