// Stand-in for the meeting module's UI command plumbing (not available): a message between parts
// of the meeting UI, its type and data.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;

public class InnerMsg<T> {
    private final ZmConfInnerMsgType msgType;
    private final T data;

    public InnerMsg(ZmConfInnerMsgType msgType, T data) {
        this.msgType = msgType;
        this.data = data;
    }

    public ZmConfInnerMsgType getMsgType() { return msgType; }
    public T getData() { return data; }

    @Override
    public String toString() { return "InnerMsg{" + msgType + ", data=" + data + "}"; }
}
