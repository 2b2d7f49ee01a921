// Stand-in for the meeting engine (native, not available): DeepLinkV2Manager, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class DeepLinkV2Manager {
    public void followLink(String a0) { }
    public String decodeLink(String a0) { return null; }
    public boolean isLinkingEnable(String a0, String a1, long a2) { return false; }
    public boolean isZoomLink(String a0) { return false; }
    public void makeLink(String a0, String a1, long a2) { }
}
