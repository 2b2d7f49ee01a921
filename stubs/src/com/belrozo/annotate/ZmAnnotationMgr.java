// Stand-in for the meeting engine (native, not available): ZmAnnotationMgr, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class ZmAnnotationMgr {
    public static ZmAnnotationInstance getInstance() { return null; }
}
