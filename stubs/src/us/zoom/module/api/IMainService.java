// Stand-in for the meeting engine (native, not available): IMainService, with only the members the meeting UI calls.
package us.zoom.module.api;

public class IMainService {
    public void setWebSignedOn(boolean a0) { }
    public void setTokenExpired(boolean a0) { }
    public int isFileTypeAllowSendInMeetingChat(String a0, String a1) { return 0; }
    public void ZmPtUtils_setCurrentLoggedInUserJid(Object a0) { }
}
