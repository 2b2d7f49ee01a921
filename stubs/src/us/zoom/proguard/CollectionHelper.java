// Stand-in for the meeting engine (native, not available): CollectionHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import java.util.Collection;

public class CollectionHelper {
    public static boolean isEmpty(Collection<?> a0) { return a0 == null || a0.isEmpty(); }
}
