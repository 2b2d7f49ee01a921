// Stand-in for the meeting host's main service (native, not available): keeps whether chat is
// signed on, whether its token has expired and who is signed in; a meeting through the stand-in
// sets no limit on the types of file sent in its chat (7: allowed).
package us.zoom.module.api;

public class IMainService {
    private volatile boolean webSignedOn;
    private volatile boolean tokenExpired = true;
    private volatile Object currentUserJid;

    public void setWebSignedOn(boolean signedOn) { webSignedOn = signedOn; }
    public boolean isWebSignedOn() { return webSignedOn; }
    public void setTokenExpired(boolean expired) { tokenExpired = expired; }
    public boolean isTokenExpired() { return tokenExpired; }
    public int isFileTypeAllowSendInMeetingChat(String a0, String a1) { return 7; }
    public void ZmPtUtils_setCurrentLoggedInUserJid(Object jid) { currentUserJid = jid; }
    public Object getCurrentLoggedInUserJid() { return currentUserJid; }
}
