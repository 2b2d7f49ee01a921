// Stand-in for the meeting engine (native, not available): CmmSIPCallManager, with only the members the meeting UI calls.
package com.belrozo.videobox.sip.server;

public class CmmSIPCallManager {
    private static final CmmSIPCallManager INSTANCE = new CmmSIPCallManager();
    public static CmmSIPCallManager getInstance() { return INSTANCE; }
    public boolean isSipCallEnabled() { return false; }
    public boolean isInCallRestrictedMode() { return false; }
    public boolean hasSipCallCapability() { return false; }
}
