// Stand-in for the meeting engine (native, not available): ZmVideoFilterMgr, with only the members the meeting UI calls.
package us.zoom.feature.videoeffects.videofilter;

public class ZmVideoFilterMgr {
    private static final ZmVideoFilterMgr INSTANCE = new ZmVideoFilterMgr();
    public static ZmVideoFilterMgr getInstance() { return INSTANCE; }
    public Object applyFilterOnRender(long a0) { return null; }
    public Object init() { return null; }
    public Object reloadData() { return null; }
}
