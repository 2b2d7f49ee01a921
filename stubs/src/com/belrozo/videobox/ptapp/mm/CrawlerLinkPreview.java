// Stand-in for the meeting engine (native, not available): CrawlerLinkPreview, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class CrawlerLinkPreview {
    public CrawlerLinkPreview(long a0) {}
    public void RegisterUICallback(Object a0) { }
}
