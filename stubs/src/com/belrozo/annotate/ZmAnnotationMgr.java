// Stand-in for the meeting engine (native, not available): ZmAnnotationMgr, with only the members the meeting UI calls.
// The annotation session of the whiteboard open in the meeting; null while none is open.
package com.belrozo.annotate;

public class ZmAnnotationMgr {
    private static ZmAnnotationInstance instance;

    public static synchronized ZmAnnotationInstance getInstance() { return instance; }

    public static synchronized void start(ZmAnnotationInstance session) {
        if (instance != null) instance.release();
        instance = session;
    }

    public static synchronized void stop() {
        if (instance != null) instance.release();
        instance = null;
    }
}
