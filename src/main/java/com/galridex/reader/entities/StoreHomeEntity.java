/*
 * Describes what one feed section should fetch and holds what it has fetched. type, queryData,
 * level, sortBy and sortDir hold the query, and skip and loading are state with no logic here:
 * they change only through their setters. Fetched entries go into itemList for books or
 * liveSessionsList for live sessions. The ints default to 0 and every object field, both lists
 * included, defaults to null.
 */
package com.galridex.reader.entities;

import app.torvobex.FeedSection;
import com.galridex.reader.models.LiveSessionModel;
import java.util.ArrayList;

/** One section of the store feed: what it lists (type, query, level, sort) and the items loaded so far. */
public class StoreHomeEntity implements java.io.Serializable {

    private String title;
    private String type;
    private String queryData;
    private int level;
    private String sortBy;
    private String sortDir;
    private String filterLabel;
    /**
     * Starts at 0 and changes only through setSkip; nothing here advances it.
     */
    private int skip;
    private boolean loading;
    private boolean graphyCurated;
    private int titleIcon;
    private int marginTop;
    /**
     * Kept by reference. Because this class is Serializable, default serialization also writes
     * this field and both lists, so FeedSection and the list element types must be serializable
     * too or writing throws NotSerializableException.
     */
    private FeedSection storeSection;
    /**
     * Both lists are stored and returned by reference and start null, so callers must set a list
     * before adding to it or check for null before reading.
     */
    private ArrayList<BookEntity> itemList;
    private ArrayList<LiveSessionModel> liveSessionsList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQueryData() {
        return queryData;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortDir() {
        return sortDir;
    }

    public void setSortDir(String sortDir) {
        this.sortDir = sortDir;
    }

    public String getFilterLabel() {
        return filterLabel;
    }

    public void setFilterLabel(String filterLabel) {
        this.filterLabel = filterLabel;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The setter is named setIsLoading, not setLoading, so callers must use this name. A
     * bean-style tool that pairs getters and setters by name will not see it as the setter of
     * isLoading.
     */
    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isGraphyCurated() {
        return graphyCurated;
    }

    public void setGraphyCurated(boolean graphyCurated) {
        this.graphyCurated = graphyCurated;
    }

    public int getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(int titleIcon) {
        this.titleIcon = titleIcon;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public FeedSection getStoreSection() {
        return storeSection;
    }

    public void setStoreSection(FeedSection storeSection) {
        this.storeSection = storeSection;
    }

    public ArrayList<BookEntity> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<BookEntity> itemList) {
        this.itemList = itemList;
    }

    public ArrayList<LiveSessionModel> getLiveSessionsList() {
        return liveSessionsList;
    }

    public void setLiveSessionsList(ArrayList<LiveSessionModel> liveSessionsList) {
        this.liveSessionsList = liveSessionsList;
    }

}
