/*
 * Read-only ad type record that CommentModels.getAdType hands to its callback after Gson parses
 * it, with every field kept as a string.
 */
package com.velmedex.project.bean;

/**
 * 广告类型: isStatus 决定展示方式, litpic 图片, linkurl 链接
 */
public class AdTypeBean {
    private String isStatus;
    private String litpic;
    private String linkurl;

    public String getIsStatus() {
        return isStatus;
    }

    public String getLitpic() {
        return litpic;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
