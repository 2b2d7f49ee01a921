// Stand-in for the meeting engine (native, not available): ZmConfDefaultCallback, with only the members the meeting UI calls.
package com.belrozo.videobox.conference.jni;

public class ZmConfDefaultCallback {
    private static final ZmConfDefaultCallback INSTANCE = new ZmConfDefaultCallback();
    public static ZmConfDefaultCallback getInstance() { return INSTANCE; }
    public Object registerOuterListener(Object a0) { return null; }
}
