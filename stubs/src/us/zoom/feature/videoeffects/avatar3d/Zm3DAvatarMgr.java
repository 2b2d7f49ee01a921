// Stand-in for the meeting engine (native, not available): Zm3DAvatarMgr, with only the members the meeting UI calls.
package us.zoom.feature.videoeffects.avatar3d;

public class Zm3DAvatarMgr {
    private static final Zm3DAvatarMgr INSTANCE = new Zm3DAvatarMgr();
    public static Zm3DAvatarMgr getInstance() { return INSTANCE; }
    public boolean applyAvatarOnRender(long a0) { return false; }
    public String getDefaultVBName() { return null; }
    public Object init() { return null; }
    public Object reloadData() { return null; }
}
