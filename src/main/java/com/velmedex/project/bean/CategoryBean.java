/*
 * Three-level category tree parsed by Gson from the category endpoint: top categories hold
 * second-level groups, and those groups hold tags. The two nested levels implement Serializable so
 * that a group can travel as an Intent extra, as ClassFragment does with a NextListBeanX and its
 * tags.
 */
package com.velmedex.project.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分类: 一级分类 -> 二级分类(NextListBeanX) -> 标签(NextListBean)
 */
public class CategoryBean {
    private String id;
    private String catename;
    /**
     * Gson leaves this null when the response has no nextlist, so callers check it before
     * iterating.
     */
    private List<NextListBeanX> nextlist;

    public String getId() {
        return id;
    }

    public String getCatename() {
        return catename;
    }

    public List<NextListBeanX> getNextlist() {
        return nextlist;
    }

    public static class NextListBeanX implements Serializable {
        private String catename;
        private List<NextListBean> nextlist;

        public String getCatename() {
            return catename;
        }

        public List<NextListBean> getNextlist() {
            return nextlist;
        }

        public static class NextListBean implements Serializable {
            private String tags_id;
            private String tagname;

            public String getTags_id() {
                return tags_id;
            }

            public String getTagname() {
                return tagname;
            }
        }
    }
}
