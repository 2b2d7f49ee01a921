// Stand-in for the meeting engine (native, not available): FileInfoChecker, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class FileInfoChecker {
    public FileInfoChecker(long a0) {}
}
