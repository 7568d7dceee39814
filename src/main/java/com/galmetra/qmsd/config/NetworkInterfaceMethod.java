/*
 * NetworkUtil builds each URL as base URL + getMethodName(), using the text exactly as written.
 * Whether a request is sent as GET or POST depends on whether the caller uses get or post, not on
 * the GET_ or SAVE_ prefix.
 */
package com.galmetra.qmsd.config;

/**
 * The backend's methods; each name is appended to the base URL.
 */
public enum NetworkInterfaceMethod {
    GET_METHOD_ZHI_MA_INIT("auth/zhimaInit"),
    GET_METHOD_CHECK_ZHI_MA_AUTH_RESULT("auth/zhimaResult"),
    GET_METHOD_AUTH_STATE("user/authState"),
    GET_METHOD_PAYMENT_INFO("pay/orderInfo"),
    GET_METHOD_OTHER_PRODUCT_LIST("product/otherList"),
    GET_METHOD_BANNER("home/banners"),
    GET_METHOD_LOAN_MESSAGE("home/loanMessages"),
    GET_METHOD_PRODUCT_LIST("product/list"),
    SAVE_METHOD_UPDATE_USER_INFO("user/update"),
    GET_METHOD_GET_BANK_CARD("user/bankCards"),
    GET_METHOD_PAYBACK_INFO("loan/paybackInfo"),
    GET_METHOD_GET_SIGNUP_IMG_VFCODE("user/imgVfCode?"),
    GET_METHOD_VERTIFICATION_CODE_4_REGISTER("user/registerVfCode"),
    SAVE_METHOD_SIGN_UP("user/signUp"),
    SAVE_METHOD_SIGN_IN("user/signIn");

    private final String methodName;

    NetworkInterfaceMethod(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
