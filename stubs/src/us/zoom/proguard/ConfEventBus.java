// Stand-in for the meeting module's native message plumbing (not available): the message
// dispatcher under the name the caption sink uses.
package us.zoom.proguard;

public class ConfEventBus {
    public static ConfNativeMsgDispatcher getInstance() { return ConfNativeMsgDispatcher.getInstance(); }
}
