// Stand-in for the meeting engine (native, not available): RenderUnit, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface RenderUnit {
    public static class PicInfo {
        public int height;
        public int width;
        public PicInfo(long a0, int a1, int a2) {}
    }
}
