// Stand-in for the meeting engine (native, not available): ImageLoader, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.widget.ImageView;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    public static ImageLoader getInstance() { return INSTANCE; }
    public Object displayImage(ImageView a0, String a1) { return null; }
}
