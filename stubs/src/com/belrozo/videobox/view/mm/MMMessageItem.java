// Stand-in for the meeting engine (native, not available): MMMessageItem, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.IMProtos;

public class MMMessageItem {
    public String messageId;
    public IMProtos.ScheduleMeetingInfo getScheduleMeetingInfo() { return null; }
    public long getMessageTime() { return 0; }
}
