package com.galmetra.qmsd.function.entity;

import java.io.Serializable;

/**
 * One period of the repayment schedule; orderNo is its schedule order number. Status is an AppConstants.PaybackStatus int.
 */
public class PaybackItem implements Serializable {

    private String date;

    private double needPayBackSum;

    private String statusStr;

    private int status;

    private double paiedSum;

    private String orderNo;

    public String getDate() {
        return date;
    }

    public double getNeedPayBackSum() {
        return needPayBackSum;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public int getStatus() {
        return status;
    }

    public double getPaiedSum() {
        return paiedSum;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
