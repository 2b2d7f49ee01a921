// Stand-in for the meeting engine (native, not available): ZoomMessageTemplateUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZoomMessageTemplateUI {
    private static final ZoomMessageTemplateUI INSTANCE = new ZoomMessageTemplateUI();
    public static ZoomMessageTemplateUI getInstance() { return INSTANCE; }
}
