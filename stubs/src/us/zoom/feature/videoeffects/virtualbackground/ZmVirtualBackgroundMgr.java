// Stand-in for the meeting engine (native, not available): ZmVirtualBackgroundMgr, with only the members the meeting UI calls.
package us.zoom.feature.videoeffects.virtualbackground;

public class ZmVirtualBackgroundMgr {
    private static final ZmVirtualBackgroundMgr INSTANCE = new ZmVirtualBackgroundMgr();
    public static ZmVirtualBackgroundMgr getInstance() { return INSTANCE; }
    public Object applyVBOnRenderWithDefault(long a0, String a1) { return null; }
    public Object applyVBOnRender(long a0) { return null; }
    public Object applySpecificVBOnRender(long a0, String a1) { return null; }
    public Object disableVBOnRender(long a0) { return null; }
    public Object init() { return null; }
    public Object interceptVB(boolean a0) { return null; }
    public Object reloadData() { return null; }
}
