// Stand-in for the meeting engine (native, not available): ZmBundleUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;

public class ZmBundleUtils {
    public static Bundle createIntBundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
