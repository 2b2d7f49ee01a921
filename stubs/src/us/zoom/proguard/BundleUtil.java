// Stand-in for the meeting engine (native, not available): BundleUtil, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;

public class BundleUtil {
    /** A bundle holding a string and an int under their keys. */
    public static Bundle createBundle(String stringKey, String value, String intKey, int number) {
        Bundle bundle = new Bundle();
        bundle.putString(stringKey, value);
        bundle.putInt(intKey, number);
        return bundle;
    }
}
