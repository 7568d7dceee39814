package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * The user's bank cards; only their count is used.
 */
public class BankCardList {

    private List<Object> list;

    public List<Object> getList() {
        return list;
    }
}
