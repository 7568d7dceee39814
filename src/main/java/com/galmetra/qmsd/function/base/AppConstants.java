/*
 * Each constant carries in intValue the int the backend sends. No lookup from int is provided, so
 * matching a value means comparing it with intValue. AuthStatus also carries a display text.
 */
package com.galmetra.qmsd.function.base;

/**
 * Values that the backend sends as ints.
 */
public class AppConstants {

    public enum AuthStatus {
        None(0, "未认证"),
        Approving(1, "认证中"),
        Fail(2, "认证失败"),
        Success(3, "已认证");

        public final int intValue;

        public final String text;

        AuthStatus(int intValue, String text) {
            this.intValue = intValue;
            this.text = text;
        }
    }

    public enum PaybackStatus {
        NormalUnPaid(0),
        Overdue(1),
        Urging(2),
        Renew(3),
        PaidUp(4),
        UrgeUp(5);

        public final int intValue;

        PaybackStatus(int intValue) {
            this.intValue = intValue;
        }
    }
}
