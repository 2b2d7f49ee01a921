// Stand-in for the meeting engine (native, not available): CollectionsUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import java.util.Collection;
import java.util.List;

public class CollectionsUtils {
    public static boolean isEmpty(List<String> a0) { return false; }
    public static boolean isEmpty(Collection a0) { return false; }
}
