package com.galmetra.qmsd.function.entity;

/**
 * A banner: its picture, title and the url of its page (content).
 */
public class BannerInfo {

    private String picUrl;

    private String title;

    private String content;

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
