// Stand-in for the meeting module's native message plumbing (not available): the message header
// under the name the caption sink uses.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;

public class ConfEventKey extends ConfNativeMessageHeader {
    public ConfEventKey(int confInstType, ZmConfNativeMsgType type) { super(confInstType, type); }
}
