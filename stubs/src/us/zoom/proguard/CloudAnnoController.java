// Stand-in for the meeting engine (native, not available): CloudAnnoController, with only the members the meeting UI calls.
// The user's cloud whiteboards (kept in memory: the whiteboard service is not available) and the
// one open in the meeting. Opening one shows the whiteboard view on the conference screen; the
// view's annotation session then loads it. A whiteboard that is not there fails with an error (the
// open-failed dialog), and while the host has whiteboards turned off opening is refused (the ban
// dialog).
package us.zoom.proguard;

import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.AnnoViewMgr;
import com.belrozo.annotate.ZmAnnoListener;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.ZmCloudDocumentView;
import com.belrozo.annotate.dashboard.DashBoardModel;
import com.belrozo.annotate.newannoview.ZmOpenWhiteboardBanDialog;
import com.belrozo.annotate.newannoview.ZmOpenWhiteboardFailDialog;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;
import com.belrozo.videobox.confapp.CmmUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.zoom.libtools.lifecycle.viewmodel.ZmBaseViewModel;
import us.zoom.videomeetings.R;

public class CloudAnnoController {
    /** The open-failed dialog's status for a whiteboard opened by its id. */
    public static final int STATUS_OPEN_BY_ID = 4;

    private static final Map<String, String> WHITEBOARDS = new LinkedHashMap<>();
    private static int created;
    private static String docId;
    private static String lastDocId;
    private static int lastError;
    private static ZmAnnoViewModel module;
    private static WeakReference<FragmentActivity> screen = new WeakReference<>(null);

    /** A whiteboard in the user's cloud whiteboards. */
    public static synchronized void addWhiteboard(String id, String title) { WHITEBOARDS.put(id, title); }

    public static synchronized List<DashBoardModel> getWhiteboards() {
        List<DashBoardModel> boards = new ArrayList<>();
        for (Map.Entry<String, String> board : WHITEBOARDS.entrySet()) boards.add(new DashBoardModel(null, board.getValue(), board.getKey()));
        return boards;
    }

    public static synchronized boolean deleteWhiteboard(String id) { return WHITEBOARDS.remove(id) != null; }

    /** Forgets the user's whiteboards and closes the open one (a new user, a new meeting). */
    public static synchronized void reset() {
        WHITEBOARDS.clear();
        created = 0;
        docId = null;
        lastDocId = null;
        lastError = 0;
        ZmAnnotationMgr.stop();
    }

    /** Opens the whiteboard id on activity's conference screen. */
    public static void open(FragmentActivity activity, String id) {
        synchronized (CloudAnnoController.class) {
            docId = id;
            lastDocId = id;
            screen = new WeakReference<>(activity);
        }
        ZmCloudDocumentView panel = activity.findViewById(R.id.panelCloudDocument);
        if (panel == null) return;
        if (panel.isShowingWhiteboard() && ZmAnnotationMgr.getInstance() != null) load();
        else panel.showWhiteboard();
    }

    /** Makes a new whiteboard in the user's cloud whiteboards and opens it. */
    public static void openNew(FragmentActivity activity) {
        String id;
        synchronized (CloudAnnoController.class) {
            created++;
            id = "wb-new-" + created;
            WHITEBOARDS.put(id, activity.getString(R.string.zm_whiteboard_untitled, created));
        }
        open(activity, id);
    }

    public static synchronized int getLastError() { return lastError; }
    /** A whiteboard that is not there will not be found by trying again. */
    public static synchronized boolean isRetryable() { return lastError != AnnoUIControllerMgr.ERROR_NO_SUCH_WHITEBOARD; }
    public static synchronized String getLastDocId() { return lastDocId; }
    public static synchronized String getDocId() { return docId; }
    public static synchronized void clearDoc() { docId = null; }

    /** Gives up opening: the whiteboard view closes. */
    public static void cancelDoc() {
        FragmentActivity activity;
        synchronized (CloudAnnoController.class) {
            docId = null;
            activity = screen.get();
        }
        ZmCloudDocumentView panel = activity == null ? null : activity.findViewById(R.id.panelCloudDocument);
        if (panel != null) panel.hideWhiteboard();
    }

    public static void openDoc(boolean shared) {
        FragmentActivity activity = screen.get();
        if (activity != null) openNew(activity);
    }

    public static void reopenDoc(String id, int privilege, boolean hostControl, Object shareId) {
        FragmentActivity activity = screen.get();
        String again = id == null || id.isEmpty() ? getLastDocId() : id;
        if (activity != null && again != null) open(activity, again);
    }

    public static void openDocById(String id, int privilege, boolean hostControl, Object shareId) {
        FragmentActivity activity = screen.get();
        if (activity != null) open(activity, id);
    }

    public static boolean needsVideoCheck() { return false; }

    /** The whiteboard view is attached: its annotation session starts on the whiteboard being opened. */
    public static boolean initAnno(AnnoViewMgr viewMgr, ZmBaseViewModel viewModel, ZmAnnoListener listener, int left, int top, Object width, Object height) {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        synchronized (CloudAnnoController.class) {
            if (!(viewModel instanceof ZmAnnoViewModel) || myself == null || docId == null) return false;
            module = (ZmAnnoViewModel) viewModel;
        }
        AnnoUtil.isCDCRichText = true;
        ZmAnnotationMgr.start(new ZmAnnotationInstance((ZmAnnoViewModel) viewModel, listener, myself.getUserGUID(), true));
        return true;
    }

    public static void onAnnoStarted() { load(); }

    /** Loads the whiteboard being opened, or reports why it cannot be. */
    private static void load() {
        FragmentActivity activity;
        String id;
        boolean exists;
        ZmAnnoViewModel viewModel;
        synchronized (CloudAnnoController.class) {
            activity = screen.get();
            id = docId;
            exists = id != null && WHITEBOARDS.containsKey(id);
            viewModel = module;
            lastError = exists ? 0 : AnnoUIControllerMgr.ERROR_NO_SUCH_WHITEBOARD;
        }
        if (activity == null || viewModel == null) return;
        if (ConfController.getInstance().getConfContext().isWBFeatureOFF()) {
            ZmOpenWhiteboardBanDialog.showDialog(activity);
            return;
        }
        viewModel.getAnnoNewDoLoading().setValue(new Pair<>(true, 0));
        viewModel.getAnnoNewDoLoading().setValue(new Pair<>(false, getLastError()));
        if (!exists) {
            ZmOpenWhiteboardFailDialog.showDialog(activity, id, STATUS_OPEN_BY_ID);
            return;
        }
        viewModel.getAnnoNewCurrentUserUpdate().setValue(null);
    }

    public static synchronized void onInitFailed() { lastError = AnnoUIControllerMgr.ERROR_NO_SUCH_WHITEBOARD; }

    public static void onDetachedCleanup() { AnnoUtil.isCDCRichText = false; }

    /** The whiteboard view went away: its annotation session ends. */
    public static void closeAnno(FragmentActivity activity) {
        synchronized (CloudAnnoController.class) {
            docId = null;
            module = null;
        }
        ZmAnnotationMgr.stop();
    }
}
