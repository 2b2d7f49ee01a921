// Stand-in for the meeting engine (native, not available): ZmFolder, with only the members the meeting UI calls.
package com.belrozo.videobox.model;

public class ZmFolder {
    public ZmFolder(String a0) {}
    public ZmFolder(String a0, String a1, boolean a2) {}
}
