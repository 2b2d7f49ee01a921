// Stand-in for the meeting engine (native, not available): AnnoDataMgr, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class AnnoDataMgr {
    public void setScreenRect(int a0, int a1, int a2, int a3) { }
}
