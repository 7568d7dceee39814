package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * The latest loans shown in the loan tab's ticker.
 */
public class LoanMsgList {

    private List<LoanMsg> list;

    public List<LoanMsg> getList() {
        return list;
    }
}
