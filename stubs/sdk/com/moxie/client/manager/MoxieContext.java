/*
 * Stand-in for the Moxie SDK's context (see MoxieSDK). The stand-in opens no screen, so finish has
 * nothing to close.
 */
package com.moxie.client.manager;

public class MoxieContext {

    public void finish() {
    }
}
