// Stand-in for the meeting engine (native, not available): CrawlerLinkPreviewUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class CrawlerLinkPreviewUI {
    private static final CrawlerLinkPreviewUI INSTANCE = new CrawlerLinkPreviewUI();
    public static CrawlerLinkPreviewUI getInstance() { return INSTANCE; }
}
