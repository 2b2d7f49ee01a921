// Stand-in for the meeting engine (native, not available): ZoomBuddy, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomBuddy {
    public String getJid() { return null; }
    public int getAccountStatus() { return 0; }
}
