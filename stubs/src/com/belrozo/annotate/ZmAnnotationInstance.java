// Stand-in for the meeting engine (native, not available): ZmAnnotationInstance, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class ZmAnnotationInstance {
    public AnnoWindow getAnnoWindow() { return null; }
    public AnnoUIControllerMgr getAnnoUIControllerMgr() { return null; }
    public boolean isHadShowMobileTip() { return false; }
    public void setHadShowMobileTip(boolean a0) { }
    public static interface IAnnoModule {
        void release();
    }
}
