// Stand-in for the meeting module's collection helpers (not available): a null list counts as empty;
// only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.annotate.share.ZmWhiteboardShareUserItem;
import com.belrozo.videobox.view.mm.MMZoomFile;
import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(List<MMZoomFile> list) { return list == null || list.isEmpty(); }
    public static boolean a(ArrayList<ZmWhiteboardShareUserItem> a0) { return false; }
}
