// Stand-in for the meeting engine (native, not available): ThreadDataProvider, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomMessage;

public class ThreadDataProvider {
    public ZoomMessage getMessagePtr(String a0, String a1) { return null; }
    public IMProtos.ThreadDataResult getThreadData(String a0, int a1, String a2, long a3, int a4) { return null; }
    public void setMsgUI(Object a0) { }
}
