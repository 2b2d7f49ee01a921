// Stand-in for the meeting engine (native, not available): ShareContentViewType, with only the members the meeting UI calls.
package com.belrozo.videobox.share.model;

public class ShareContentViewType {
    public static Object Camera;
    public static Object CameraPic;
}
