// Stand-in for the meeting engine (native, not available): StudioEffectMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

public class StudioEffectMgr {
    private static final StudioEffectMgr INSTANCE = new StudioEffectMgr();
    public static StudioEffectMgr getInstance() { return INSTANCE; }
    public Object applyOnRender() { return null; }
    public Object init() { return null; }
    public Object reloadData() { return null; }
}
