// Stand-in for the meeting engine (native, not available): ZoomPublicRoomSearchData, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomPublicRoomSearchData {
    public Object setCallback(Object a0) { return null; }
}
