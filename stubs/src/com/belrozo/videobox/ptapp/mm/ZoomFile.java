// Stand-in for the meeting engine (native, not available): ZoomFile, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomFile {
    public String getOwner() { return null; }
    public int getFileType() { return 0; }
    public long getNativeHandle() { return 0; }
    public long getFileSize() { return 0; }
}
