// Stand-in for the meeting engine (native, not available): ZmAnnotateCachingHelper, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class ZmAnnotateCachingHelper {
    private static final ZmAnnotateCachingHelper INSTANCE = new ZmAnnotateCachingHelper();
    public static ZmAnnotateCachingHelper getInstance() { return INSTANCE; }
    public Object updateDisplayWindowSize(int a0, int a1) { return null; }
}
