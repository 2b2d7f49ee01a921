// Stand-in for the meeting engine (native, not available): ZmRenderUnitMgr, with only the members the meeting UI calls.
package us.zoom.common.render.units;

public class ZmRenderUnitMgr {
    private static final ZmRenderUnitMgr INSTANCE = new ZmRenderUnitMgr();
    public static ZmRenderUnitMgr getInstance() { return INSTANCE; }
    public int countInGroup(int a0) { return 0; }
}
