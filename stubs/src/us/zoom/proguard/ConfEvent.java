// Stand-in for the meeting module's native message plumbing (not available): an engine message
// under the name the caption sink uses.
package us.zoom.proguard;

public class ConfEvent<T> extends ConfNativeMessage<T> {
    public ConfEvent(ConfEventKey key) { super(key, null); }

    public ConfEvent(ConfEventKey key, T data) { super(key, data); }
}
