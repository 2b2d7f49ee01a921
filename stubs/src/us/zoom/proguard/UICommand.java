// Stand-in for the meeting module's UI command plumbing (not available): a UI command as sheets
// and dialogs get it.
package us.zoom.proguard;

public class UICommand<T> extends ZmUICmdEvent<T> {
    public UICommand(ConfUICmdKey key, T data) { super(key, data); }

    public ConfUICmdKey getCmdInfo() { return getCmdKey(); }
    public ConfUICmdKey getCommand() { return getCmdKey(); }
}
