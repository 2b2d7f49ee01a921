// Stand-in for the meeting module's UI command plumbing (not available): a UI command the meeting
// sends to the screens through the ConfUIDispatcher.
package us.zoom.proguard;

public class ConfUICmd<T> extends ConfUiCommand<T> {
    public ConfUICmd(ConfUICmdKey key, T data) { super(key, data); }
}
