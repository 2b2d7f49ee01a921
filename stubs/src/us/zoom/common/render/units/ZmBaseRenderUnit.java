// Stand-in for the meeting engine (native, not available): ZmBaseRenderUnit, with only the members the meeting UI calls.
package us.zoom.common.render.units;

public class ZmBaseRenderUnit {
    public void startOrStopExtensions(boolean a0) { }
}
