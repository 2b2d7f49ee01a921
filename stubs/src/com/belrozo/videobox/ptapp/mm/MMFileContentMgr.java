// Stand-in for the meeting engine (native, not available): MMFileContentMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class MMFileContentMgr {
    public MMFileContentMgr(long a0) {}
    public ZoomFile getFileWithWebFileID(String a0) { return null; }
    public ZoomFile getFileWithMsgIDAndFileIndex(String a0, String a1, long a2) { return null; }
    public void destroyFileObject(ZoomFile a0) { }
}
