// Stand-in for the meeting module's UI command plumbing (not available): a UI command, its key and
// its data, as UI sessions get it.
package us.zoom.proguard;

public class ZmUICmdEvent<T> {
    private final ConfUICmdKey key;
    private final T data;

    public ZmUICmdEvent(ConfUICmdKey key, T data) {
        this.key = key;
        this.data = data;
    }

    public ConfUICmdKey getCmdKey() { return key; }
    public T getData() { return data; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + key + ", data=" + data + "}"; }
}
