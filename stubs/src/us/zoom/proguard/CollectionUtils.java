// Stand-in for the meeting engine (native, not available): CollectionUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.annotate.share.ZmWhiteboardShareUserItem;
import com.belrozo.videobox.view.mm.MMZoomFile;
import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(List<MMZoomFile> a0) { return false; }
    public static boolean a(ArrayList<ZmWhiteboardShareUserItem> a0) { return false; }
}
