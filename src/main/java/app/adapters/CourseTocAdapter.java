/*
 * Shows a course's table of contents as an expandable two-level list of parent rows and child
 * rows, and drives per-item downloads from that list. Each row renders its title, badges, a
 * completion ring and a download icon whose look follows the item's download status string. A tap
 * on the icon goes to handleItemClick, which chooses cancel, delete or start from that status;
 * starting runs a background task, then startDownload hands a download service an intent.
 * onDownloadStatusChanged is public and is also called from within the adapter; it writes the new
 * status into the shared parents list and refreshes the affected row. lastClickTime is shared by
 * every row holder, so an accepted tap anywhere blocks the next second of taps.
 */
package app.adapters;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.DownloadHelper;
import app.util.SessionManager;
import app.util.SupportConfig;
import app.util.Utility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galridex.applicationlevel.ApplicationLevel;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.reciever.DownloadService;

import download.DownloadManager2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent rows are CourseTocParent entries and child rows are their CourseTocItem children, bound
 * by the two holder classes declared at the end of this class.
 */
public class CourseTocAdapter extends ExpandableRecyclerAdapter<CourseTocParent, CourseTocItem, CourseTocAdapter.ParentViewHolder, CourseTocAdapter.ChildViewHolder> {
    /**
     * Set to true only by the constructor that takes selectedIds. In that mode download taps
     * return early, completion rings stay hidden, and every non-label item not in selectedIds
     * shows a lock.
     */
    private boolean offlineOnly = false;
    /**
     * When false, updateDownloadViews hides the download icon container whatever the status. The
     * lock override in the binders can still make the container visible again afterwards.
     */
    private final boolean showActions;
    /**
     * The same list is handed to the base adapter. setItemStatus mutates items inside it and uses
     * its indices for the notify calls, so both views of the data stay in step.
     */
    private final List<CourseTocParent> parents;
    private final LayoutInflater inflater;
    private final ApplicationLevel appLevel;
    private final Context context;
    private final SessionManager store;
    private final String courseId;
    private final CourseTocListener listener;
    /**
     * Filled in the constructors from the organisation option, and from SupportConfig when that
     * option is empty; it is shown in the download-limit alert.
     */
    private String supportEmail;
    /**
     * Holds the SystemClock.elapsedRealtime of the last accepted row tap. It is shared across all
     * holders, so the one-second window applies to the whole list rather than to each row.
     */
    private long lastClickTime = 0;
    /**
     * Armed by enableAutoOpen and read in onDownloadStatusChanged when an item reaches DOWNLOADED.
     * It is cleared only when the listener approves that item, or when a start is refused because
     * the queue is busy.
     */
    private boolean autoOpenNext = false;
    /**
     * Set only by the selection constructor. The binders test offlineOnly before calling
     * isSelectedId, so with the other constructors this stays null and is never read.
     */
    private ArrayList<String> selectedIds;

    /**
     * Selection mode: rows show but download actions stay hidden (showActions false, offlineOnly
     * true), and items missing from selectedIds are drawn with a lock icon.
     */
    public CourseTocAdapter(Context context, String courseId, List<CourseTocParent> parents,
                            CourseTocListener listener, ArrayList<String> selectedIds) {
        super(parents);
        this.inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.listener = listener;
        this.selectedIds = selectedIds;
        this.courseId = courseId;
        this.offlineOnly = true;
        this.showActions = false;
        this.store = SessionManager.getInstance(context);
        this.appLevel = ApplicationLevel.getInstance();
        this.supportEmail = store.getOrganisationOptionString("supportEmailBCC");
        // An empty organisation option falls back to the built-in support address, so the limit
        // alert always has an address to show.
        if (this.supportEmail.isEmpty()) {
            this.supportEmail = SupportConfig.supportEmail;
        }
    }

    /**
     * Normal mode: offlineOnly keeps its default of false, and showActions decides whether
     * download icons appear. selectedIds is left unset because it is never consulted in this mode.
     */
    public CourseTocAdapter(Context context, String courseId, List<CourseTocParent> parents,
                            CourseTocListener listener, boolean showActions) {
        super(parents);
        this.inflater = LayoutInflater.from(context);
        this.parents = parents;
        this.context = context;
        this.listener = listener;
        this.showActions = showActions;
        this.courseId = courseId;
        this.store = SessionManager.getInstance(context);
        this.appLevel = ApplicationLevel.getInstance();
        this.supportEmail = store.getOrganisationOptionString("supportEmailBCC");
        if (this.supportEmail.isEmpty()) {
            this.supportEmail = SupportConfig.supportEmail;
        }
    }

    /**
     * The store's module list of a course not yet bought: rows show and expand, without actions
     * and without a listener, so no item opens from it (a sample opens from the course screen).
     */
    public CourseTocAdapter(Context context, String courseId, List<CourseTocParent> parents,
                            boolean showActions, boolean isSample, String sampleSections) {
        this(context, courseId, parents, (CourseTocListener) null, showActions);
    }

    /**
     * Resolves path under <download dir>/<userId>/. A directory is removed recursively and a plain
     * file is deleted. Returns false when nothing exists there or when directory deletion throws,
     * and true otherwise; the result of deleting a plain file is not consulted.
     */
    private boolean deleteLocalFiles(String path) {
        String dirPath =
                DownloadHelper.getDownloadDirectory(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + path;
        File file = new File(dirPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                file.delete();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans parents in list order, testing each parent's own item before its children, and returns
     * the first exact (case-sensitive) id match. It returns null for an empty list or when nothing
     * matches. Example: for id "c3" under the second parent, the first parent and its children
     * miss, the second parent's item misses, and its child "c3" is returned.
     */
    private CourseTocItem findItemById(String id) {
        CourseTocItem found = null;
        if (this.parents.size() == 0) {
            return found;
        } else {
            for (int i = 0; i < parents.size(); i++) {
                CourseTocParent parent = parents.get(i);

                if (parent.getItem().getId().equals(id)) {
                    found = parent.getItem();
                    break;
                } else {
                    if (parent.getChildList().size() > 0) {
                        List<CourseTocItem> childList = parent.getChildList();
                        boolean wasFound = false;
                        for (int j = 0; j < childList.size(); j++) {
                            CourseTocItem childItem = childList.get(j);
                            if (childItem.getId().equals(id)) {
                                found = childItem;
                                wasFound = true;
                                break;
                            }
                        }
                        // wasFound carries the inner loop's break out to the outer loop, so the
                        // search ends at the first match.
                        if (wasFound) {
                            break;
                        }
                    }
                }
            }
            return found;
        }
    }

    /**
     * The organisation option downloadsPerCourse is parsed as an int, so a non-numeric value makes
     * parseInt throw. Below the limit, any device may download. At or above it, only a device
     * already recorded for this course may continue. Example: with a limit of 2 and 2 devices
     * recorded, this returns true only if this install id is one of those 2.
     */
    private boolean canDownloadMore(String courseId) {
        int downloadsPerCourse = Integer.parseInt(store.getOrganisationOptionString("downloadsPerCourse"));
        int deviceCount = store.getDownloadedCourseDeviceCount(courseId);
        if (deviceCount < downloadsPerCourse) {
            return true;
        }
        return store.isCourseDownloadedOnDevice(courseId, Utility.getInstallId(this.context));
    }

    /**
     * Returns false for a null or empty courseId. Otherwise it returns true unless the course
     * folder is a directory containing at least one subdirectory. Example: a folder holding only
     * files such as item zips and .json metadata gives true; one item extracted into its own
     * subfolder gives false. A missing folder also gives true.
     */
    private boolean isCourseDownloaded() {
        boolean isDownloaded = false;
        if (this.courseId != null && !this.courseId.isEmpty()) {
            isDownloaded = true;
            String dirPath =
                    DownloadHelper.getDownloadDirectory(this.context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + this.courseId;
            File file = new File(dirPath);
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        isDownloaded = false;
                        break;
                    }
                }
            }
        }
        return isDownloaded;
    }

    /**
     * Only reached when offlineOnly is true, which is the only mode in which selectedIds is set.
     */
    private boolean isSelectedId(String id) {
        return selectedIds.contains(id);
    }

    /**
     * Rotates from 180 to 360 degrees about the view's centre over 300 ms, and setFillAfter keeps
     * the final angle. The holders play it when an expanded row is about to collapse.
     */
    private void animateArrowExpand(ImageView view) {
        RotateAnimation anim = new RotateAnimation(180f, 360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        view.setAnimation(anim);
    }

    /**
     * The reverse turn, from 360 to 180 degrees over 300 ms. The holders play it when a collapsed
     * row is about to expand, so after it finishes the arrow rests at the angle for an expanded
     * row.
     */
    private void animateArrowCollapse(ImageView view) {
        RotateAnimation anim = new RotateAnimation(360f, 180f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        view.setAnimation(anim);
    }

    /**
     * Applies the same 360-to-180 rotation as animateArrowCollapse, but in 10 ms. bindParent uses
     * it so that a rebound expanded row shows the expanded angle almost at once instead of
     * animating.
     */
    private void resetArrowCollapsed(ImageView view) {
        RotateAnimation anim = new RotateAnimation(360f, 180f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(10);
        anim.setFillAfter(true);
        view.setAnimation(anim);
    }

    /**
     * The last item of a parent is its last child, or the parent's own item when it has no
     * children. Callers pass the last parent only, so this identifies the final entry of the whole
     * course. Example: a last parent with children [a, b] gives true only for "b".
     */
    private boolean isLastItem(CourseTocParent parent, String itemId) {
        CourseTocItem courseTocItem;
        if (parent.getChildList().size() > 0) {
            List<CourseTocItem> childList = parent.getChildList();
            courseTocItem = childList.get(childList.size() - 1);
        } else {
            courseTocItem = parent.getItem();
        }

        return courseTocItem.getId().equals(itemId);
    }

    /**
     * The id is used directly as a path under the user's download folder. removeOfflineCourse
     * passes the course id here, which removes the whole course folder.
     */
    private boolean deleteLocalCopy(String itemId) {
        return deleteLocalFiles(itemId);
    }

    /**
     * Every caller gets the same localized generic failure toast, whatever status string it
     * passes.
     */
    private void showError(String errorStatus) {
        Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * The message is formatted with the raw downloadsPerCourse option and the support address
     * chosen in the constructor.
     */
    private void showDownloadLimitAlert() {
        Utility.showAlert(context,
                appLevel.getLocalizedString(R.string.download_error, "download_error"),
                appLevel.getLocalizedFormat(R.string.course_not_downloadable_alert,
                        "course_not_downloadable_alert",
                        store.getOrganisationOptionString("downloadsPerCourse"), supportEmail));
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View view = inflater.inflate(R.layout.course_toc_item_parent, parentViewGroup, false);
        return new ParentViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = inflater.inflate(R.layout.course_toc_item_child, childViewGroup, false);
        return new ChildViewHolder(view);
    }

    /**
     * Binding is delegated to the holders, which read every value from the item and rebind click
     * listeners on each call, because recycled holders keep state from their previous row.
     */
    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int position,
                  CourseTocParent parent) {
        parentViewHolder.bindParent(parent, position);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int position, int childPosition, CourseTocItem child) {
        childViewHolder.bindChild(child);
    }

    /**
     * Maps a status to the icon and ring: NONE gives a download glyph and an empty determinate
     * ring; DOWNLOADING gives a stop glyph and a ring at progress out of 100; QUEUED and
     * PROCESSING give a stop glyph and a spinning ring; DOWNLOADED gives a white tick on a green
     * circle with the ring hidden. Any other string, PAUSED included, hides the container. status
     * must not be null, because equalsIgnoreCase is called on it.
     */
    private void updateDownloadViews(String status, int progress, ImageView downloadIcon,
                                     CircularProgressBar progressBar, FrameLayout downloadIconContainer) {
        if (status.equalsIgnoreCase("NONE")) {
            downloadIcon.setBackgroundResource(R.drawable.empty_image);
            downloadIcon.setImageResource(R.drawable.stat_sys_download_anim0);
            downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.night_mode_color), PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0f);
            progressBar.setIndeterminateMode(false);

        } else if (status.equalsIgnoreCase("DOWNLOADING")) {
            downloadIcon.setBackgroundResource(R.drawable.empty_image);
            downloadIcon.setImageResource(R.drawable.ic_stop_white);
            downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.night_mode_color), PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.VISIBLE);
            // progress is treated as a percentage: for example, 40 with a maximum of 100 fills 40%
            // of the ring.
            progressBar.setProgress(progress);
            progressBar.setProgressMax(100);
            progressBar.setIndeterminateMode(false);

        } else if (status.equalsIgnoreCase("QUEUED") || status.equalsIgnoreCase("PROCESSING")) {
            downloadIcon.setBackgroundResource(R.drawable.empty_image);
            downloadIcon.setImageResource(R.drawable.ic_stop_white);
            downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.night_mode_color), PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminateMode(true);

        } else if (status.equalsIgnoreCase("DOWNLOADED")) {
            downloadIcon.setBackgroundResource(R.drawable.bg_circular_green);
            downloadIcon.setImageResource(R.drawable.ic_stat_download_complete);
            downloadIcon.setColorFilter(ContextCompat.getColor(context, com.paytm.pgsdk.R.color.white),
                    PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0f);
            progressBar.setIndeterminateMode(false);

        } else {
            downloadIconContainer.setVisibility(View.GONE);
        }
        // Applied after the status branches so that a list without actions never shows the
        // container, whatever the status set above.
        if (!showActions) {
            downloadIconContainer.setVisibility(View.GONE);
        }
    }

    // A progress of -1 resets the stored progress, 0 leaves it unchanged.
    private void setItemStatus(String itemId, String status, int progress) {
        int parentIndex = -1, childIndex = -1;
        boolean flag = false;
        for(int i = 0; i < parents.size(); i++) {
            CourseTocParent tocParent = parents.get(i);
            CourseTocItem tocItem = tocParent.getItem();
            if (tocItem.getId().equalsIgnoreCase(itemId)) {
                tocItem.setDownloadStatus(status);
                if (progress > 0) {
                    tocItem.setDownloadProgress(progress);
                } else if (progress == -1) {
                    tocItem.setDownloadProgress(0);
                }
                parentIndex = i;
                break;
            }
            if (tocParent.getChildList().size() > 0) {
                List<CourseTocItem> childList = tocParent.getChildList();
                for(int j = 0; j < childList.size(); j++) {
                    CourseTocItem childItem = childList.get(j);
                    if (childItem.getId().equalsIgnoreCase(itemId)) {
                        childItem.setDownloadStatus(status);
                        if (progress > 0) {
                            childItem.setDownloadProgress(progress);
                        } else if (progress == -1) {
                            childItem.setDownloadProgress(0);
                        }
                        parentIndex = i;
                        childIndex = j;
                        flag = true;
                        break;
                    }
                }
            }
            // flag is set only by a child match; it ends the outer loop so the first match wins.
            if (flag) {
                break;
            }
        }
        if ((parentIndex >= 0) && (childIndex >= 0)) {
            notifyChildChanged(parentIndex, childIndex);
        } else if (parentIndex >= 0) {
            // The true argument asks the base adapter to keep the current expanded and collapsed
            // states while the parent rows are rebound.
            notifyParentDataSetChanged(true);
        }
    }

    /**
     * Turns a reported status into the stored one. PROCESSING, DOWNLOADED and the NONE family
     * reset the stored progress, while QUEUED and DOWNLOADING pass their progress through. Cancel,
     * delete and error outcomes are stored as NONE with a toast. Strings not listed are ignored,
     * because the switch has no default. A null status throws, because a switch on a String cannot
     * take null.
     */
    public void onDownloadStatusChanged(String itemId, String status, int progress) {
        switch(status) {
            case "QUEUED":
                setItemStatus(itemId, "QUEUED", progress);
                break;
            case "PROCESSING":
                setItemStatus(itemId, "PROCESSING", -1);
                break;
            case "DOWNLOADING":
                setItemStatus(itemId, "DOWNLOADING", progress);
                break;
            case "DOWNLOADED":
                setItemStatus(itemId, "DOWNLOADED", -1);
                // Auto-open needs the flag armed, a listener present and the listener's approval.
                // If the listener declines, the flag stays armed for the next completed item. The
                // type passed to openItem is "first" for the first parent's item, "last" for the
                // course's final item, and "" otherwise. This branch assumes parents is not empty.
                if (autoOpenNext) {
                    if (listener == null) {
                        break;
                    }
                    if (listener.shouldAutoOpen(itemId)) {
                        autoOpenNext = false;
                        if (parents.get(0).getItem().getId().equalsIgnoreCase(itemId)) {
                            listener.openItem(parents.get(0).getItem(), "first");
                        } else {
                            // isLast is worked out before the lookup, so a final item that
                            // findItemById cannot find, because its id differs only in letter
                            // case, opens nothing.
                            boolean isLast = isLastItem(parents.get(parents.size() - 1), itemId);
                            CourseTocItem itemById = findItemById(itemId);
                            if (isLast) {
                                if (itemById == null) {
                                    break;
                                }
                                listener.openItem(itemById, "last");
                            } else {
                                if (itemById == null) {
                                    break;
                                }
                                listener.openItem(itemById, "");
                            }
                        }
                    }
                }
                break;
            case "NONE":
                setItemStatus(itemId, "NONE", -1);
                break;
            case "CANCELLED":
            case "DELETED":
                setItemStatus(itemId, "NONE", -1);
                Toast.makeText(context, appLevel.getLocalizedString(R.string.download_cancelled, "download_cancelled"), Toast.LENGTH_SHORT).show();
                break;
            case "PROCESSING_ERROR":
            case "FAILED":
            case "REMOVED":
            case "ERROR":
                setItemStatus(itemId, "NONE", -1);
                showError(status);
                break;
        }
    }

    /**
     * Called by the host before a download whose completion should open the item; see the
     * DOWNLOADED case of onDownloadStatusChanged.
     */
    public void enableAutoOpen() {
        autoOpenNext = true;
    }

    /**
     * Tells the server that this device no longer holds the course, then deletes the local course
     * folder. onPreExecute shows the listener's progress dialog, so listener must be set.
     * execute() runs the task on AsyncTask's default serial executor, whereas the download tasks
     * use the thread pool.
     */
    private void removeOfflineCourse(final String itemId) {
        final String apiName = "/offline/courses/" + courseId + "/remove";

        new AsyncTask<Void, Void, String>() {
            String downloadedCourses = "";

            @Override
            protected String doInBackground(Void... params) {
                // If the post throws, the status check below runs on this initial response instead
                // of null.
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> requestBodyMap = new HashMap<>();
                requestBodyMap.put("deviceId", Utility.getInstallId(context));
                requestBodyMap.put("studentUserId", appLevel.getUserId());

                try {
                    response = ApiClient.post(apiName, requestBodyMap);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // "true" needs both a 200 reply and a local course folder that existed and was
                // removed. Any other outcome gives "false", but onPostExecute still does the local
                // cleanup.
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject reponse = new JSONObject(response.getBody());
                        // If the body cannot be parsed, downloadedCourses stays empty and the
                        // stored course count is left untouched in onPostExecute.
                        downloadedCourses = reponse.getJSONArray("downloadedCourses").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (deleteLocalCopy(courseId)) {
                        return "true";
                    } else {
                        return "false";
                    }
                } else {
                    return "false";
                }
            }

            @Override
            protected void onPostExecute(String status) {
                super.onPostExecute(status);
                listener.hideProgressDialog();
                if (status.equals("true")) {
                    if (!downloadedCourses.isEmpty()) {
                        store.setDownloadedCoursesIdCount(downloadedCourses);
                    }
                }
                // These two steps run on both success and failure, so the course id and the item's
                // download record are always dropped once the dialog closes.
                store.removeDownloadedCourseId(courseId);
                deleteItem(itemId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.showProgressDialog(appLevel.getLocalizedString(R.string.removing_item_please_wait, "removing_item_please_wait"));
            }
        }.execute(null, null, null);
    }

    /**
     * Does nothing for a null or empty id. Otherwise it drops the item's stored download entry and
     * video id, resets the row to NONE through onDownloadStatusChanged (which also resets
     * progress), and shows a success toast.
     */
    private void deleteItem(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return;
        }
        DownloadHelper.removeDownloadEntry(store, this.courseId, itemId);
        store.removeDownloadedVideoId(itemId);
        onDownloadStatusChanged(itemId, "NONE", -1);
        Toast.makeText(context, appLevel.getLocalizedString(R.string.delete_success_message, "delete_success_message"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses the action from the item's stored status. In-flight states ask to cancel; DOWNLOADED
     * asks to delete, but only when online, since confirming can reach the server's remove
     * endpoint; NONE tries to start a download. Any other status does nothing, and a null status
     * throws.
     */
    public void handleItemClick(CourseTocItem itemToTransition) {
        String downloadStatus = itemToTransition.getDownloadStatus();
        switch (downloadStatus) {
            case "QUEUED":
            case "PROCESSING":
            case "DOWNLOADING":
            case "PAUSED":
                new AlertDialog.Builder(context)
                        .setTitle(appLevel.getLocalizedString(R.string.cancel_download_title, "cancel_download_title"))
                        .setMessage(appLevel.getLocalizedString(R.string.cancel_download_alert, "cancel_download_alert"))
                        .setCancelable(true)
                        .setNeutralButton(appLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> onCancelConfirmed(itemToTransition, dialog, which))
                        .setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dismissCancelDialog(dialog, which))
                        .show();
                break;
            case "DOWNLOADED":
                if (Utility.isNetworkConnected(context)) {
                    new AlertDialog.Builder(context)
                            .setTitle(appLevel.getLocalizedString(R.string.delete_item_label, "delete_item_label"))
                            .setMessage(appLevel.getLocalizedString(R.string.delete_course_item_alert, "delete_course_item_alert"))
                            .setCancelable(true)
                            .setNeutralButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> onDeleteConfirmed(itemToTransition, dialog, which))
                            .setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                } else {
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.delete_course_network_alert, "delete_course_network_alert"), Toast.LENGTH_LONG).show();
                }
                break;
            case "NONE":
                // The device limit is checked before queue and network state, so an over-limit
                // course always gets the limit alert, even when offline.
                if (!canDownloadMore(this.courseId)) {
                    showDownloadLimitAlert();
                    return;
                } else if (DownloadHelper.isDownloadQueueBusy(store)) {
                    // This item will not start, so any pending auto-open is disarmed; otherwise
                    // the next unrelated download to finish could open an item.
                    if (autoOpenNext) {
                        autoOpenNext = false;
                    }
                    String message = appLevel.getLocalizedString(R.string.download_in_progress_alert, "download_in_progress_alert");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    if (Utility.isNetworkConnected(context)) {
                        String[] permissionToCheck = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Utility.hasPermissions(context, permissionToCheck)) {
                            // A PDF row is marked DOWNLOADING here, before its URL lookup. Other
                            // types are marked in VideoDownloadTask.onPreExecute. Both tasks run
                            // on the thread pool, so they do not wait behind tasks on the serial
                            // executor.
                            if (itemToTransition.getType().equalsIgnoreCase("pdf")) {
                                onDownloadStatusChanged(itemToTransition.getId(), "DOWNLOADING", 0);
                                new PdfDownloadTask(itemToTransition.getId(), itemToTransition.getTitle()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new VideoDownloadTask(itemToTransition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            // No download starts on this path; the item stays NONE until it is
                            // tapped again.
                            listener.requestStoragePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    } else {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Fetches the item's resource description, saves it next to the course as <itemId>.json, and
     * reduces it to a status string for onPostExecute. Possible outcomes are "true", "false",
     * "no_internet", "underProcess", "not_completed" and the auth mismatch text. hasVariants and
     * variantsJson carry the quality choices from the background thread to onPostExecute.
     */
    private class VideoDownloadTask extends AsyncTask<String, Void, String> {
        CourseTocItem item;
        String variantsJson;
        boolean hasVariants = false;

        private VideoDownloadTask(CourseTocItem itemToDownload) {
            this.item = itemToDownload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onDownloadStatusChanged(item.getId(), "DOWNLOADING", 0);
        }

        @Override
        protected String doInBackground(String... params) {
            if (Utility.isNetworkConnected(context)) {
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> map = new HashMap<>();
                try {
                    map.put("apiVersion", "2");
                    response = ApiClient.getAuthenticated("courses/" + courseId + "/videos/" + item.getId() + "/get", map, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace(System.err);
                } catch (IOException e) {
                    e.printStackTrace(System.err);
                }

                // The auth mismatch is recognised from the exact body text and checked before the
                // status code, so it is reported even when the code is not 200.
                if (response.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // The metadata file holds only this inner resource object, not the whole
                        // reply.
                        jsonObject = jsonObject.getJSONObject("galridex:resource");
                        try {
                            File metaFile = new File(DownloadHelper.getDownloadDirectory(context) + "/" + appLevel.getUserId() + "/" + courseId, item.getId() + ".json");
                            FileUtils.writeStringToFile(metaFile, jsonObject.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // underProcess is checked first. completed counts as true when absent, so
                        // a reply lacking both flags goes on to the download.
                        if (jsonObject.optBoolean("galridex:underProcess", false)) {
                            return "underProcess";
                        } else {
                            if (!jsonObject.optBoolean("galridex:completed", true)) {
                                return "not_completed";
                            } else {
                                if (jsonObject.has("galridex:downloadVariants")) {
                                    JSONObject variants = jsonObject.getJSONObject("galridex:downloadVariants");
                                    // Only two or more variants open the quality picker. Example:
                                    // variants for 720p and 360p give length 2 and a picker; a
                                    // single variant downloads directly with an empty quality, so
                                    // the server picks.
                                    if (variants.length() > 1) {
                                        this.hasVariants = true;
                                        this.variantsJson = variants.toString();
                                    }
                                }
                                return "true";
                            }
                        }
                    } catch (JSONException rx) {
                        rx.printStackTrace();
                        return "false";
                    }
                } else {
                    return "false";
                }
            }
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            switch (status) {
                case "true":
                    // With variants, the download is left to the listener's quality picker, and
                    // the row keeps the DOWNLOADING state set in onPreExecute.
                    if (this.hasVariants) {
                        listener.showQualityPicker(item.getId(), item.getTitle(), item.getType(), this.variantsJson);
                        break;
                    } else {
                        try {
                            startDownload(item.getId(), item.getTitle(), item.getType(), "", "");
                        } catch (IllegalStateException e) {
                            store.removeDownloadedVideoId(item.getId());
                            onDownloadStatusChanged(item.getId(), "NONE", 0);
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case "false":
                    // Progress 0 keeps whatever progress is stored; the NONE status hides the
                    // ring's value anyway.
                    onDownloadStatusChanged(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    onDownloadStatusChanged(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    break;
                case "not_completed":
                    onDownloadStatusChanged(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    break;
                case "underProcess":
                    onDownloadStatusChanged(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    break;
                // An auth mismatch resets the row and gets only the generic failure toast.
                case "Auth token do not match":
                    cancel(true);
                    onDownloadStatusChanged(item.getId(), "NONE", 0);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Marks the row DOWNLOADING and then starts the download service. With an empty url, the link
     * is built from course, pluralised type and item. Example: course "c1", item "i9", type
     * "video", quality "720" gives .../courses/c1/videos/i9/download/v1?deviceId=<install
     * id>&quality=720 plus the org, user and auth query. A non-empty url, as passed by
     * PdfDownloadTask, is used unchanged.
     */
    public void startDownload(String itemId, String itemTitle, String itemType, String url, String quality) {
        onDownloadStatusChanged(itemId, "DOWNLOADING", 0);
        String apiPath = "";
        if (url.isEmpty()) {
            if (itemType.equalsIgnoreCase("video") || itemType.equalsIgnoreCase("audio")) {
                // Only video and audio items are recorded as downloaded video ids, and only they
                // use the v1 endpoint that accepts a quality.
                store.addDownloadedVideoId(itemId);
                if (!quality.isEmpty()) {
                    apiPath = "https://server.example/readerapi/courses" +
                            File.separator + courseId + File.separator + itemType + "s" +
                            File.separator + itemId + "/download/v1?deviceId=" +
                            Utility.getInstallId(context) + "&quality=" + quality;
                } else {
                    apiPath = "https://server.example/readerapi/courses" +
                            File.separator + courseId + File.separator + itemType + "s" +
                            File.separator + itemId + "/download/v1?deviceId=" +
                            Utility.getInstallId(context);
                }
            } else {
                apiPath = "https://server.example/readerapi/courses" +
                        File.separator + courseId + File.separator + itemType + "s" +
                        File.separator + itemId + "/download?deviceId=" +
                        Utility.getInstallId(context);
            }

            // The organisation, user and session values are URL-encoded so that reserved
            // characters cannot break the query string.
            apiPath = new StringBuilder(apiPath)
                    .append("&orgId=")
                    .append(URLEncoder.encode(appLevel.getOrganisationId()))
                    .append("&userId=")
                    .append(URLEncoder.encode(appLevel.getUserId()))
                    .append("&authToken=")
                    .append(URLEncoder.encode(appLevel.getSessionId()))
                    .append("&mobile=mobile&apiVersion=2")
                    .toString();
        } else {
            apiPath = url;
        }

        // The stored entry is set to NONE with -1 before the service starts, while the row itself
        // already shows DOWNLOADING from the first line.
        DownloadHelper.updateDownloadEntry(store, courseId, itemId, "NONE", -1);

        // A built link saves to <course>/<item>.zip. A given url saves to
        // <course>/<item>/<itemType>, where PdfDownloadTask passes the file name as itemType, so a
        // PDF lands at <course>/<item>/book.pdf or open_book.pdf.
        String coursePath = "";
        if (url.isEmpty()) {
            coursePath =
                    DownloadHelper.getDownloadDirectory(context) + "/" + appLevel.getUserId() + "/" +
                            courseId + "/" + itemId + ".zip";
        } else {
            coursePath =
                    DownloadHelper.getDownloadDirectory(context) + "/" + appLevel.getUserId() + "/" +
                            courseId + "/" + itemId + "/" + itemType;
        }

        Intent intent = new Intent(context, DownloadService.class);

        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_PATH", coursePath);
        intent.putExtra("DOWNLOAD_URL", apiPath);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("QUALITY", quality);
        // listener must be set here. The store-list constructor passes none, but it also hides
        // download icons unless showActions is true.
        intent.putExtra("ALLOW_DISCUSSION", listener.isDiscussionAllowed());
        context.startService(intent);

    }

    /**
     * Resolves the real download URL for a PDF item in the background. A zip endpoint is fetched
     * and extracted by DownloadHelper, whose JSON reply decides the path. Without allowDownload,
     * its url field is used and the file is book.pdf. With allowDownload, a second request gets
     * the url and the file becomes open_book.pdf. Any failure returns null.
     */
    private class PdfDownloadTask extends AsyncTask<Void, Void, String> {
        String itemId, itemTitle;
        String fileName = "book.pdf";

        private PdfDownloadTask(String itemId, String itemTitle) {
            this.itemId = itemId;
            this.itemTitle = itemTitle;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = null;

            try {
                // Each query value is encoded as UTF-8; the encoding exception is caught in the
                // outer handler and ends with a null url.
                String zipLink = "https://server.example/readerapi/courses/" + courseId + "/pdfs/" + itemId + "/download/zip?deviceId=" + URLEncoder.encode(Utility.getInstallId(context), "UTF-8") + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId(), "UTF-8") + "&userId=" + URLEncoder.encode(appLevel.getUserId(), "UTF-8") + "&authToken=" + URLEncoder.encode(appLevel.getSessionId(), "UTF-8") + "&mobile=mobile";
                String coursePath = DownloadHelper.getDownloadDirectory(context) + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId + "/" + itemId + ".zip";
                String zipResponse = DownloadHelper.downloadAndExtractCourse(context, zipLink, coursePath, courseId, itemId);
                // A null reply from the helper means the zip step failed, and it maps straight to
                // the error path in onPostExecute.
                if (zipResponse == null) {
                    return null;
                }
                final JSONObject zipResponseJson = new JSONObject(zipResponse);
                if (!zipResponseJson.optBoolean("allowDownload", false)) {
                    // getString throws when url is absent; the outer catch then returns null.
                    url = zipResponseJson.getString("url");
                } else {
                    fileName = "open_book.pdf";
                    HttpResponse response = new HttpResponse("", Utility.retryCount);
                    Map<String, String> map = new HashMap<>();
                    try {
                        response = ApiClient.get("courses/" + courseId + "/pdfs/" + itemId + "/download", map);
                    } catch (IllegalStateException e) {
                        e.printStackTrace(System.err);
                    } catch (IOException e) {
                        e.printStackTrace(System.err);
                    }
                    // A failed request or a missing url in the reply leaves url null.
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(response.getBody());
                            url = json.getString("url");
                        } catch (JSONException rx) {
                            rx.printStackTrace();
                        }
                    }
                }

            } catch (UnsupportedEncodingException | JSONException rx) {
                rx.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // fileName is passed in the item-type slot of startDownload, so it only names the
            // saved file; the link is used as given.
            if (null != url) {
                startDownload(itemId, itemTitle, fileName, url, "");
            } else {
                onDownloadStatusChanged(itemId, "NONE", 0);
                showError("null");
            }
        }
    }

    /**
     * Deletes the item's download through the helper, then decides how far the cleanup goes. If
     * the course folder holds no subfolders, the whole offline course is released on the server
     * and deleted; otherwise only this item's bookkeeping is removed. The folder check runs after
     * deleteDownload, so it sees the state that call leaves.
     */
    private void onDeleteConfirmed(CourseTocItem itemToTransition, DialogInterface dialog, int which) {

        DownloadHelper.deleteDownload(this.courseId, itemToTransition.getId(), context);
        boolean courseDownloaded = this.isCourseDownloaded();
        String itemId = itemToTransition.getId();
        if (courseDownloaded) {
            removeOfflineCourse(itemId);
        } else {
            deleteItem(itemId);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The cancel goes through the shared download manager by the stored download id. An id of -1
     * means no download is recorded, so nothing is cancelled and the row keeps its status. Any
     * exception is printed and swallowed, which can also leave the row unchanged.
     */
    private void onCancelConfirmed(CourseTocItem itemToTransition, DialogInterface dialog, int which) {
        try {
            DownloadManager2 downloadManager = DownloadManager2.Companion.getInstance();
            int downloadId = DownloadHelper.getDownloadId(store, courseId, itemToTransition.getId());
            if (downloadId != -1) {
                downloadManager.cancelDownload(downloadId);
                deleteItem(itemToTransition.getId());
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    private static void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Callbacks the host supplies. The adapter calls them from row taps, from auto-open on
     * completion, and from the background tasks' UI-thread steps.
     */
    public interface CourseTocListener {
        /**
         * type is "first", "last" or "", as worked out from the item's place in the parents list.
         */
        void openItem(CourseTocItem tocItem, String type);

        void hideProgressDialog();

        void showProgressDialog(String text);

        /**
         * Checked only while auto-open is armed and an item reaches DOWNLOADED; returning true
         * disarms auto-open.
         */
        boolean shouldAutoOpen(String id);

        void requestStoragePermission(String[] strings);

        boolean isDiscussionAllowed();

        /**
         * variantsJson is the download-variants object as a JSON string, sent only when it holds
         * more than one entry.
         */
        void showQualityPicker(String itemId, String itemTitle, String itemType, String variantsJson);

    }

    /**
     * Holder for top-level rows. Only the arrow, or the title of a label row that has children,
     * toggles expansion, because shouldItemViewClickToggleExpansion returns false.
     */
    public class ParentViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView liveIconView;
        private final TextView newIconView;
        private final ImageView iconView;
        private final View alternateView;
        private final AppCompatImageView arrowView;
        private final LinearLayout expandField;
        private final FrameLayout downloadContainer;
        private final CircularProgressBar progressBar;
        private final CircularProgressBar itemProgressBar;
        private final ImageView downloadIconView;
        private final LinearLayout titleContainer;

        private ParentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.course_toc_title);
            subtitleView = (TextView) view.findViewById(R.id.course_toc_sub_title);
            liveIconView = (TextView) view.findViewById(R.id.live_now_icon);
            newIconView = (TextView) view.findViewById(R.id.new_icon);
            iconView = (ImageView) view.findViewById(R.id.course_toc_icon);
            alternateView = view.findViewById(R.id.alternate_view);
            arrowView = (AppCompatImageView) view.findViewById(R.id.image_view);
            arrowView.setOnClickListener(v -> onArrowClick(v));
            expandField = (LinearLayout) view.findViewById(R.id.expand_field);
            downloadContainer = (FrameLayout) view.findViewById(R.id.download_icon_container);
            progressBar = (CircularProgressBar) view.findViewById(R.id.circular_progress_bar);
            itemProgressBar = (CircularProgressBar) view.findViewById(R.id.item_circular_progress_bar);
            downloadIconView = (ImageView) view.findViewById(R.id.download_course_imageview);
            titleContainer = (LinearLayout) view.findViewById(R.id.title_container);
        }

        /**
         * Resets every view from the item, because the holder may have shown another row before.
         * Order matters: updateDownloadViews may hide the container that the line above showed,
         * and the lock block below can show it again on top of both.
         */
        public void bindParent(CourseTocParent parent, int position) {
            CourseTocItem item = parent.getItem();
            alternateView.setVisibility(View.GONE);
            titleView.setText(item.getTitle());

            if (item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live")) {
                liveIconView.setText(appLevel.getLocalizedString(R.string.nowlive, "nowlive"));
                liveIconView.setVisibility(View.VISIBLE);
            } else {
                liveIconView.setVisibility(View.GONE);
            }

            if (item.isNewItem()) {
                newIconView.setVisibility(View.VISIBLE);
            } else {
                newIconView.setVisibility(View.GONE);
            }

            if ((item.getSubTitle() != null) && !item.getSubTitle().isEmpty()) {
                subtitleView.setText(item.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            if (parent.getChildList().size() == 0) {
                arrowView.setVisibility(View.GONE);
            } else {
                // Expanded rows get the quick rotation so a recycled arrow shows the expanded
                // angle.
                if (isExpanded()) {
                    CourseTocAdapter.this.resetArrowCollapsed(arrowView);
                }
                arrowView.setVisibility(View.VISIBLE);
            }

            iconView.setImageResource(item.getResourceId());
            downloadContainer.setVisibility(item.isShowDownloadIcon() ? View.VISIBLE : View.GONE);
            updateDownloadViews(item.getDownloadStatus(), item.getDownloadProgress(), downloadIconView, progressBar, downloadContainer);

            // The completion ring is always drawn full, at 100, never partly, and only outside
            // selection mode for completed items.
            if (offlineOnly || (!item.isCompleted())) {
                itemProgressBar.setVisibility(View.GONE);
            } else {
                itemProgressBar.setProgress(100);
                itemProgressBar.setVisibility(View.VISIBLE);
            }

            // Locking applies in selection mode to unselected items, and in any mode to locked or
            // sequence-locked items; label rows are never locked. Because it runs after
            // updateDownloadViews, it shows the lock even when showActions is false.
            if ((offlineOnly && !isSelectedId(item.getId()) && !item.getType().equals("label")) ||
                    ((item.isLocked() || item.isSequenceLocked()) && !item.getType().equals("label"))) {
                downloadIconView.setBackgroundResource(R.drawable.empty_image);
                downloadIconView.setImageResource(R.drawable.ic_lock);
                downloadContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // Certificate icons keep their own colours; every other parent icon is tinted.
            if (item.getType().equals("certificate")) {
                iconView.setColorFilter(null);
            } else {
                iconView.setColorFilter(ContextCompat.getColor(context, R.color.night_mode_color), PorterDuff.Mode.MULTIPLY);
            }
            titleContainer.setOnClickListener(view -> onTitleClick(item, parent, view));
            downloadIconView.setOnClickListener(view -> onDownloadIconClick(item, view));
        }


        /**
         * A label row acts as a section header: it toggles expansion when it has children and does
         * nothing otherwise. Other rows open through the listener, if one is set, with a "first",
         * "last" or "" type. Unlike child title taps, this path has no one-second tap guard.
         */
        private void onTitleClick(final CourseTocItem item, final CourseTocParent parent, View view) {
            if (item.getType().equalsIgnoreCase("label")) {
                if (parent.getChildList().size() == 0) {
                    return;
                } else if (isExpanded()) {
                    animateArrowExpand(arrowView);
                    expandField.invalidate();
                    collapseView();
                } else {
                    animateArrowCollapse(arrowView);
                    expandField.invalidate();
                    expandView();
                }
            } else {
                String type;
                if (parents.size() > 0) {
                    if (parents.get(0).getItem().getId().equalsIgnoreCase(item.getId())) {
                        type = "first";
                    } else {
                        type = isLastItem(parents.get(parents.size() - 1), item.getId()) ? "last" : "";
                    }
                    if (listener != null) listener.openItem(item, type);
                }
            }
        }

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            return false;
        }

        /**
         * One-second guard: a tap at 5000 ms followed by one at 5600 ms is dropped, and one at
         * 6100 ms is accepted. lastClickTime is updated before the selection-mode check, so even
         * ignored taps in that mode open a new window. Locked items never reach handleItemClick.
         */
        private void onDownloadIconClick(CourseTocItem item, View view) {
            long SPAM_PROTECT_INTERVAL = 1000;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime < SPAM_PROTECT_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (offlineOnly) {
                return;
            }
            if (!item.isLocked() && !item.isSequenceLocked()) {
                CourseTocAdapter.this.handleItemClick(item);
            }
        }

        /**
         * Same toggle as a label title tap: the arrow turns first, then the base adapter expands
         * or collapses the row.
         */
        private void onArrowClick(View view) {
            if (isExpanded()) {
                animateArrowExpand(arrowView);
                expandField.invalidate();
                collapseView();
            } else {
                animateArrowCollapse(arrowView);
                expandField.invalidate();
                expandView();
            }
        }
    }

    /**
     * Holder for child rows. The arrow is always hidden and the alternate view always shown; icons
     * are always tinted, with no certificate exception.
     */
    public class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView newIconView;
        private final TextView liveIconView;
        private final ImageView iconView;
        private final AppCompatImageView arrowView;
        private final View alternateView;
        private final FrameLayout downloadContainer;
        private final ImageView downloadIconView;
        private final CircularProgressBar progressBar;
        private final CircularProgressBar itemProgressBar;
        private final LinearLayout titleContainer;

        private ChildViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.course_toc_title);
            subtitleView = (TextView) itemView.findViewById(R.id.course_toc_sub_title);
            liveIconView = (TextView) itemView.findViewById(R.id.live_now_icon);
            newIconView = (TextView) itemView.findViewById(R.id.new_icon);
            iconView = (ImageView) itemView.findViewById(R.id.course_toc_icon);
            arrowView = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            alternateView = itemView.findViewById(R.id.alternate_view);
            downloadContainer = (FrameLayout) itemView.findViewById(R.id.download_icon_container);
            downloadIconView = (ImageView) itemView.findViewById(R.id.download_course_imageview);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.circular_progress_bar);
            itemProgressBar = (CircularProgressBar) itemView.findViewById(R.id.item_circular_progress_bar);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
        }

        public void bindChild(CourseTocItem item) {
            arrowView.setVisibility(View.GONE);
            alternateView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());

            if (item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live")) {
                liveIconView.setText(appLevel.getLocalizedString(R.string.nowlive, "nowlive"));
                liveIconView.setVisibility(View.VISIBLE);
            } else {
                liveIconView.setVisibility(View.GONE);
            }

            if ((item.getSubTitle() != null) && !item.getSubTitle().isEmpty()) {
                subtitleView.setText(item.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            if (item.isNewItem()) {
                newIconView.setVisibility(View.VISIBLE);
            } else {
                newIconView.setVisibility(View.GONE);
            }

            iconView.setImageResource(item.getResourceId());
            downloadContainer.setVisibility(item.isShowDownloadIcon() ? View.VISIBLE : View.GONE);
            updateDownloadViews(item.getDownloadStatus(), item.getDownloadProgress(), downloadIconView, progressBar, downloadContainer);

            // Same rule as for parents: a full ring only for completed items, and never in
            // selection mode.
            if (offlineOnly || (!item.isCompleted())) {
                itemProgressBar.setVisibility(View.GONE);
            } else {
                itemProgressBar.setProgress(100);
                itemProgressBar.setVisibility(View.VISIBLE);
            }

            iconView.setColorFilter(ContextCompat.getColor(context, R.color.night_mode_color), PorterDuff.Mode.MULTIPLY);

            // The same lock override as for parent rows, applied after updateDownloadViews so that
            // it takes precedence.
            if ((offlineOnly && !isSelectedId(item.getId()) && !item.getType().equals("label")) ||
                    ((item.isLocked() || item.isSequenceLocked()) && !item.getType().equals("label"))) {
                downloadIconView.setBackgroundResource(R.drawable.empty_image);
                downloadIconView.setImageResource(R.drawable.ic_lock);
                downloadContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            titleContainer.setOnClickListener(view -> onChildTitleClick(item, view));
            downloadIconView.setOnClickListener(view -> onChildDownloadClick(item, view));
        }

        /**
         * Guarded by the same shared one-second window as download taps. A child row exists only
         * under a parent, so parents is not empty here. The type follows the same rule as for
         * parent rows.
         */
        private void onChildTitleClick(CourseTocItem item, View view) {
            long SPAM_PROTECT_INTERVAL = 1000;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime < SPAM_PROTECT_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            String type;
            if (parents.get(0).getItem().getId().equalsIgnoreCase(item.getId())) {
                type = "first";
            } else {
                type = isLastItem(parents.get(parents.size() - 1), item.getId()) ? "last" : "";
            }
            if (listener != null) listener.openItem(item, type);
        }

        /**
         * Same path as a parent's download icon: the shared one-second guard, no action in
         * selection mode, and no action for locked items.
         */
        private void onChildDownloadClick(CourseTocItem item, View view) {
            long SPAM_PROTECT_INTERVAL = 1000;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastClickTime < SPAM_PROTECT_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (offlineOnly) {
                return;
            }
            if (!item.isLocked() && !item.isSequenceLocked()) {
                CourseTocAdapter.this.handleItemClick(item);
            }
        }

    }
}
