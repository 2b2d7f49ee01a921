// Stand-in for the meeting module's collection helpers (not available): a null collection counts as empty.
package us.zoom.proguard;

import java.util.Collection;
import java.util.List;

public class CollectionsUtils {
    public static boolean isEmpty(List<String> list) { return list == null || list.isEmpty(); }
    public static boolean isEmpty(Collection collection) { return collection == null || collection.isEmpty(); }
}
