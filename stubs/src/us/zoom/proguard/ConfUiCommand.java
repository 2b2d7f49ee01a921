// Stand-in for the meeting module's UI command plumbing (not available): a UI command as views get
// it (a and b are the names those callers use for the key and the data).
package us.zoom.proguard;

public class ConfUiCommand<T> extends UICommand<T> {
    public ConfUiCommand(ConfUICmdKey key, T data) { super(key, data); }

    public ConfUICmdKey a() { return getCmdKey(); }
    public T b() { return getData(); }
}
