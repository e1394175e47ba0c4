/*
 * Read-only banner record with image, title and extra strings, exposed only through getters.
 */
package com.calbenor.model;

/**
 * 首页广告：图片、标题与点击打开的网页
 */
public class BannerInfo {

    private String img;
    private String title;
    private String extra;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }
}
