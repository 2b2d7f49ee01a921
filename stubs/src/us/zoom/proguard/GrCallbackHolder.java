// Stand-in for the meeting engine (native, not available): GrCallbackHolder, with only the members the meeting UI calls.
package us.zoom.proguard;

public class GrCallbackHolder {
    private static final GrCallbackHolder INSTANCE = new GrCallbackHolder();
    public static GrCallbackHolder getInstance() { return INSTANCE; }
    public Object setCallback(GrCallback a0) { return null; }
}
