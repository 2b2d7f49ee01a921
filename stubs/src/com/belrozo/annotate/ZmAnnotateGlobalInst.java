// Stand-in for the meeting engine (native, not available): ZmAnnotateGlobalInst, with only the members the meeting UI calls.
// Saves the open whiteboard's exported pages into the album.
package com.belrozo.annotate;

public class ZmAnnotateGlobalInst {
    private static final ZmAnnotateGlobalInst INSTANCE = new ZmAnnotateGlobalInst();
    public static ZmAnnotateGlobalInst getInstance() { return INSTANCE; }

    /** How many of a whiteboard's users its top bar lists. */
    public static int getMaxShowUserCount() { return 10; }

    /** Saves the exported pages into the album; false when nothing was saved. */
    public boolean savePageSnapShotsToAlbum() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        return instance != null && instance.getSnapDataInfo().saveToAlbum();
    }

    /** Saving runs to its end on the caller's thread, so there is nothing left to stop. */
    public void stopSavePageSnapShotsToAlbum() { }
}
