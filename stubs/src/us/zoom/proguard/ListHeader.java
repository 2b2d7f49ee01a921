// Stand-in for the meeting module's participant list (not available): the list's header, its
// title, action button and flags.
package us.zoom.proguard;

/**
 * Holds the list header's title, title resource, subtitle and flags as plain fields with getters
 * and setters; nothing here checks them or links them.
 */
public class ListHeader extends ListItem {
    private String title;
    private int titleRes;
    private String subtitle;
    private boolean showHeader;
    private boolean masterMode;
    private boolean actionEnabled;
    private boolean sortEnabled;
    private boolean showMore;
    private boolean hasItems;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getTitleRes() { return titleRes; }
    public void setTitleRes(int titleRes) { this.titleRes = titleRes; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public boolean isShowHeader() { return showHeader; }
    public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }
    public boolean isMasterMode() { return masterMode; }
    public void setMasterMode(boolean masterMode) { this.masterMode = masterMode; }
    public boolean isActionEnabled() { return actionEnabled; }
    public void setActionEnabled(boolean actionEnabled) { this.actionEnabled = actionEnabled; }
    public boolean isSortEnabled() { return sortEnabled; }
    public void setSortEnabled(boolean sortEnabled) { this.sortEnabled = sortEnabled; }
    public boolean isShowMore() { return showMore; }
    public void setShowMore(boolean showMore) { this.showMore = showMore; }
    public boolean hasItems() { return hasItems; }
    public void setHasItems(boolean hasItems) { this.hasItems = hasItems; }
}
