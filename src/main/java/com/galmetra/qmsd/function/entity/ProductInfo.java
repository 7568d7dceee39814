/*
 * A read-only holder for one loan product, with getters but no setters or constructor, so its
 * values come in only by reflection from parsed data. Its id is a String while PaybackInfo's
 * productId is an int, so matching the two needs a conversion.
 */
package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * A loan product; limit is "min-max".
 */
public class ProductInfo {

    private String id;

    private String name;

    private List<String> condition;

    private String limit;

    private int periods;

    private double serveRate;

    private double interest_scale;

    private String title;

    private String description;

    private String contentUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCondition() {
        return condition;
    }

    public String getLimit() {
        return limit;
    }

    public int getPeriods() {
        return periods;
    }

    public double getServeRate() {
        return serveRate;
    }

    public double getInterest_scale() {
        return interest_scale;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
