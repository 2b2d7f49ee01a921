// Stand-in for the meeting engine (native, not available): DeepLinkV2Manager, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class DeepLinkV2Manager {
    public void followLink(String a0) { }
    public String decodeLink(String a0) { return null; }
}
