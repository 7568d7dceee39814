package com.galmetra.qmsd.function.entity;

/**
 * One loan message: who borrowed how much and when.
 */
public class LoanMsg {

    private String name;

    private String money;

    private String date;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }
}
