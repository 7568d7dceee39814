package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * The banners of the loan tab.
 */
public class BannerList {

    private List<BannerInfo> list;

    public List<BannerInfo> getList() {
        return list;
    }
}
