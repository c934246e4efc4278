/*
 * One recipe as Gson parses it from the list and detail endpoints; the same type is stored as JSON
 * in the browsing history, so its field names are also the saved keys.
 */
package com.velmedex.project.bean;

/**
 * 菜谱
 */
public class RecipeListBean {
    private String id;
    private String title;
    private String litpic;
    private String description;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLitpic() {
        return litpic;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
