// Stand-in for the meeting engine (native, not available): ZmAnnotateGlobalInst, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class ZmAnnotateGlobalInst {
    private static final ZmAnnotateGlobalInst INSTANCE = new ZmAnnotateGlobalInst();
    public static ZmAnnotateGlobalInst getInstance() { return INSTANCE; }
    public static int getMaxShowUserCount() { return 0; }
    public Object savePageSnapShotsToAlbum() { return null; }
    public Object stopSavePageSnapShotsToAlbum() { return null; }
}
