// Stand-in for the meeting module's UI sessions (not available): what a UI session was made for.
package us.zoom.proguard;

public class ZmSessionInfo {
}
