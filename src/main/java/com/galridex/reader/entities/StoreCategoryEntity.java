/*
 * Holds one category row as mutable fields. count and level are ints that start at 0, and every
 * object field starts as null, including the breadcrumb list. The course id and cover fields sit
 * beside the category fields, and nothing here links the two groups.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/** A store (or blog) category: its title, level in the filter tree and the item count. */
public class StoreCategoryEntity implements java.io.Serializable {

    private String title;
    private int count;
    /**
     * The depth is stored as given, with no range enforced.
     */
    private int level;
    private String queryData;
    /**
     * The list is stored and returned by reference, so editing the list that getBreadCrum returns
     * changes this entity's list. It stays null until setBreadCrum is called.
     */
    private ArrayList<String> breadCrum;
    private String courseId;
    private String courseCoverVersion;
    private String defaultCover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getQueryData() {
        return queryData;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public ArrayList<String> getBreadCrum() {
        return breadCrum;
    }

    public void setBreadCrum(ArrayList<String> breadCrum) {
        this.breadCrum = breadCrum;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseCoverVersion() {
        return courseCoverVersion;
    }

    public void setCourseCoverVersion(String courseCoverVersion) {
        this.courseCoverVersion = courseCoverVersion;
    }

    public String getDefaultCover() {
        return defaultCover;
    }

    public void setDefaultCover(String defaultCover) {
        this.defaultCover = defaultCover;
    }

}
