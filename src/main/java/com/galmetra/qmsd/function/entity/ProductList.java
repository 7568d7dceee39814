package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * The products of a product-list reply.
 */
public class ProductList {

    private List<ProductInfo> list;

    public List<ProductInfo> getList() {
        return list;
    }
}
