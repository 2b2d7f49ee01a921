// Stand-in for the meeting module's conference parameters (not available): what the app allows in
// the meeting; audio may be disconnected, and the app stays open after the meeting.
package us.zoom.proguard;

public class ConfParams {
    public boolean isDisconnectAudioDisabled() { return false; }
    public boolean isMbCloseOnLeaveMeeting() { return false; }
}
