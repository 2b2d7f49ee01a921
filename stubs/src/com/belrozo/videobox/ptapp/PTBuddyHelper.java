// Stand-in for the meeting engine (native, not available): PTBuddyHelper, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class PTBuddyHelper {
    public PTBuddyHelper(long a0) {}
}
