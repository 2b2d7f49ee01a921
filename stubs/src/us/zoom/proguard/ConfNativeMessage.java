// Stand-in for the meeting module's native message plumbing (not available): a message from the
// engine to the meeting UI, its header and data.
package us.zoom.proguard;

public class ConfNativeMessage<T> {
    private final ConfNativeMessageHeader header;
    private final T data;

    public ConfNativeMessage(ConfNativeMessageHeader header, T data) {
        this.header = header;
        this.data = data;
    }

    public ConfNativeMessageHeader getHeader() { return header; }
    public T getData() { return data; }
}
