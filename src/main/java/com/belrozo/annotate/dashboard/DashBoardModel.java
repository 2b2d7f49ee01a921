/*
 * Holds one dashboard entry: a fixed title and document id, a thumbnail URL that setThumbUrl can
 * replace later, and an optional tag list.
 */
package com.belrozo.annotate.dashboard;

import java.util.List;

public class DashBoardModel {
    private final String title;
    private final String docId;
    private String thumbUrl;
    /**
     * The three-argument constructor leaves this null, so getTags callers must allow for null. The
     * four-argument one stores the caller's list reference itself.
     */
    private List<String> tags;

    public DashBoardModel(String thumbUrl, String title, String docId, List<String> tags) {
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.docId = docId;
        this.tags = tags;
    }

    public DashBoardModel(String thumbUrl, String title, String docId) {
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.docId = docId;
    }

    public String getDocId() {
        return docId;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
