/*
 * A read-only holder for the current loan's repayment figures: amounts and rates as doubles,
 * period counts as ints and the periods as PaybackItem objects. It has no setters or constructor,
 * so its fields get values only by reflection from parsed data, and paybackItemList stays null
 * when the data leaves it out.
 */
package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * The summary of the current loan's repayment schedule.
 */
public class PaybackInfo {

    private double paybackSum;

    private String dateLimit;

    private double totalSum;

    private int paybackOverPeriods;

    private int totalPeriods;

    private List<PaybackItem> paybackItemList;

    private double serveRate;

    private double interestRate;

    private int productId;

    public double getPaybackSum() {
        return paybackSum;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public int getPaybackOverPeriods() {
        return paybackOverPeriods;
    }

    public int getTotalPeriods() {
        return totalPeriods;
    }

    public List<PaybackItem> getPaybackItemList() {
        return paybackItemList;
    }

    public double getServeRate() {
        return serveRate;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getProductId() {
        return productId;
    }
}
