// Stand-in for the meeting engine (native, not available): ZoomBuddy (a chat user, by jid), with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomBuddy {
    private final String jid;

    public ZoomBuddy(String jid) { this.jid = jid; }

    public String getJid() { return jid; }
    public int getAccountStatus() { return 0; }
}
