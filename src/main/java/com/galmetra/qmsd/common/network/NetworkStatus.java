package com.galmetra.qmsd.common.network;

/**
 * Why a request failed: the server's code and message, or CODE_NETWORK when no reply came.
 */
public class NetworkStatus {

    public static final int CODE_NETWORK = -1;

    private final int code;

    private final String message;

    public NetworkStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
