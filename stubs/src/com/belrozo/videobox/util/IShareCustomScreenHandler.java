// Stand-in for the meeting engine (native, not available): IShareCustomScreenHandler, with only the members the meeting UI calls.
package com.belrozo.videobox.util;

public class IShareCustomScreenHandler {
    public String getShareCustomScreenName(Object a0) { return null; }
}
