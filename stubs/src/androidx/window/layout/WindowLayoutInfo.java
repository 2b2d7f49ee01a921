// Stand-in for androidx.window (not served at this AndroidX level): the display features of a window.
package androidx.window.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WindowLayoutInfo {
    private final List<DisplayFeature> displayFeatures;

    public WindowLayoutInfo(List<DisplayFeature> displayFeatures) {
        this.displayFeatures = Collections.unmodifiableList(new ArrayList<>(displayFeatures));
    }

    public List<DisplayFeature> getDisplayFeatures() { return displayFeatures; }

    @Override
    public String toString() { return "WindowLayoutInfo{displayFeatures=" + displayFeatures + "}"; }
}
