/*
 * Stand-in for the Moxie SDK's callback data (see MoxieSDK).
 */
package com.moxie.client.manager;

public class MoxieCallBackData {

    private final int code;

    private final String message;

    public MoxieCallBackData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLoginDone() {
        return code == 1;
    }

    @Override
    public String toString() {
        return "MoxieCallBackData{code=" + code + ", message=" + message + "}";
    }
}
