// Stand-in for the meeting engine (native, not available): VideoRenderer, with only the members the meeting UI calls.
package com.belrozo.videobox.view.video;

public class VideoRenderer {
    public static enum Type {
        BaseThumbnail, Immerse, None, Share;
    }
}
