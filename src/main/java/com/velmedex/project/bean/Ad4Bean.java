/*
 * Read-only holder for a native ad's list entry: a title, a description and a list of image
 * addresses, with no setters declared.
 */
package com.velmedex.project.bean;

import java.util.List;

/**
 * 原生广告在列表中展示的内容
 */
public class Ad4Bean {
    private String title;
    private String description;
    private List<String> image_url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImage_url() {
        return image_url;
    }
}
