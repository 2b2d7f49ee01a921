// Stand-in for androidx.window (not served at this AndroidX level): a feature of the display.
package androidx.window.layout;

import android.graphics.Rect;

public interface DisplayFeature {
    Rect getBounds();
}
