// Stand-in for androidx.window (not served at this AndroidX level): reports a window's layout; the
// devices this runs on have no folds, so the layout has no display features.
package androidx.window.layout;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class WindowInfoTracker {
    private static final WindowInfoTracker INSTANCE = new WindowInfoTracker();

    public static WindowInfoTracker getOrCreate(Context context) { return INSTANCE; }

    public WindowLayoutInfo currentWindowLayoutInfo(Activity activity) {
        return new WindowLayoutInfo(Collections.emptyList());
    }
}
