// Stand-in for the meeting engine (native, not available): UnSupportMessageMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class UnSupportMessageMgr {
    public UnSupportMessageMgr(long a0) {}
}
