// Stand-in for the meeting engine (native, not available): AnnoViewMgr, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class AnnoViewMgr {
    public AnnoViewMgr(AnnoInputView a0, AnnoContentView a1) {}
    public void onAnnoStop() { }
    public void setEditModel(boolean a0, boolean a1) { }
}
