// Stand-in for the meeting module's native message plumbing (not available): which conference
// instance a message from the engine is about, and its type.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;

public class ConfNativeMessageHeader {
    private final int confInstType;
    private final ZmConfNativeMsgType type;

    public ConfNativeMessageHeader(int confInstType, ZmConfNativeMsgType type) {
        this.confInstType = confInstType;
        this.type = type;
    }

    public int getConfInstType() { return confInstType; }
    public ZmConfNativeMsgType getType() { return type; }
}
