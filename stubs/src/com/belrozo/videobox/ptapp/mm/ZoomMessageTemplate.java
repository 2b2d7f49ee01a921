// Stand-in for the meeting engine (native, not available): ZoomMessageTemplate, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomMessageTemplate {
    public ZoomMessageTemplate(long a0) {}
    public void registerCommonAppUICallback(Object a0) { }
}
