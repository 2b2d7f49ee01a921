/*
 * Shows a course's table of contents as an expandable list and opens the item the learner picks,
 * sending each item type to its own screen. onActivityCreated reads the launch arguments and loads
 * the sections from CourseTocRepository. It then builds flatItems for next/previous navigation,
 * applies the sequence locks, binds CourseTocAdapter and registers two receivers that onDestroy
 * releases. openItem is the common entry for taps, host navigation and the OPEN_ITEM argument: it
 * checks sample, lock and scheduling rules, then hands off to background tasks that fetch metadata
 * and start a player, instruction or analytics screen. PDF downloads go through DownloadManager,
 * and the completion receiver opens the parked item once the file has landed.
 */
package app.fragments;

import app.adapters.CourseTocAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.AssessmentStartTask;
import app.util.CertificateTask;
import app.util.CourseTocRepository;
import app.util.DownloadHelper;
import app.util.SessionManager;
import app.util.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentInstructionActivity;
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YouTubePlayerActivity;
import com.galridex.reader.activity.YouTubePlayerActivity2;
import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.CourseDecryptManager;

import org.jsoup.Jsoup;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements three callback interfaces. The adapter reports taps and download events, the host
 * activity forwards next/previous and completion events once setActionListener has run, and the
 * quality dialog reports the user's choice. All state lives in instance fields shared between the
 * UI thread and the AsyncTask subclasses. Background work writes fields such as filePath, password
 * and allowDownload, which onPostExecute and the download receiver read later, so each open
 * depends on the last task having finished.
 */
public class CourseTocFragment extends Fragment implements CourseTocAdapter.CourseTocListener,
        CourseTocActivity2.TocActionListener, DownloadQualityDialog.DownloadQualityListener {


    /**
     * Set in onAttach and used for every toast, dialog, intent and receiver registration,
     * including from the background tasks.
     */
    private Context context;
    private RecyclerView itemList;
    private CardView progressCard;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private RelativeLayout parentContainer;
    private Bundle fragmentArgs;
    /**
     * coursePath starts as "" but is replaced by the COURSE_PATH argument; initDecryptManager
     * builds a default from the session base path when it is still empty at that point.
     */
    private String courseId, courseName, coursePath = "";
    private List<CourseTocParent> tocParents;
    /**
     * Each section item followed by its children, in display order, labels included; for example
     * [S1, a, b, S2, c]. Built once in onActivityCreated and read by findItemById, the first/last
     * checks and next/previous lookup.
     */
    private final List<CourseTocItem> flatItems = new ArrayList<>();
    private CertificateTask certificateTask;
    private AttemptCheckTask assessmentTask;
    private AssessmentInstructionsTask instructionsTask;
    private LottieAnimationView animationView;
    private ApplicationLevel appLevel;
    private SessionManager sessionPrefs;
    private CourseTocAdapter adapter;
    /**
     * IDs of the items that may open in sample mode, parsed from the SAMPLE_SECTIONS JSON array;
     * openItem shows the no-preview message for anything not listed here.
     */
    private final ArrayList<String> sampleSectionIds = new ArrayList<>();

    /**
     * Forced false in sample mode. When true, items unlock strictly in order: unlockAvailableItems
     * and onItemRefresh lock items that are not completed and open only the next pending one.
     */
    private boolean isControlledFlow;
    private String courseType;

    /**
     * isItemPreview hides the list, skips the host's action listener and makes most launchers
     * finish the host after starting their screen; video playback in preview ignores any local
     * download.
     */
    public boolean isSample = false;
    public boolean isItemPreview = false;
    /**
     * isCourseDownloaded selects the local decrypt paths for PDFs, videos and audio;
     * isItemDownloadable, together with a downloadable course type, decides which adapter flag is
     * passed and therefore whether per-item downloads are offered.
     */
    private boolean isCourseDownloaded, allowDiscussion = true, isItemDownloadable;
    /**
     * Non-null only when the host is a CourseTocActivity2; the non-preview setup, the finish
     * broadcast and the scheduling check in openItem call it directly.
     */
    private CourseTocActivity2 tocActivity;


    //Download progress Receiver
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        // Receives local PUBLISH_DOWNLOAD_PROGRESS broadcasts and forwards STATUS and PROGRESS for
        // the named item to the adapter. Broadcasts for other courses are dropped, as are ones
        // arriving before the adapter exists, and a missing PROGRESS extra counts as 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            if (!CourseTocFragment.this.courseId.equals(courseId)) {
                return;
            }
            int progress = intent.getIntExtra("PROGRESS", 0);
            String status = intent.getStringExtra("STATUS");
            adapter.onDownloadStatusChanged(itemId, status, progress);
        }
    };
    /**
     * -1 means no PDF download has been enqueued from this fragment. enqueueDownload overwrites it
     * with the DownloadManager ID that the completion receiver compares against; only the latest
     * enqueue is tracked, so a completion for an earlier one is ignored.
     */
    private long downloadId = -1;
    /**
     * Obtained in enqueueDownload; the completion receiver only queries through it after
     * downloadId has been set by that same call.
     */
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Defaults to true and is overwritten by each online video fetch; the YouTube live launcher
     * passes whatever value the last video fetch left here.
     */
    private boolean allowVideoWatermark = true;

    /*fragment attached*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a field because the receivers and background tasks need a context long after
        // this callback, and tocActivity is derived from the same object.
        this.context = context;
        if (context instanceof CourseTocActivity2) {
            tocActivity = (CourseTocActivity2) context;
        }
    }

    /* fragment view created*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.course_toc_fragment2, container, false);
        itemList = rootView.findViewById(R.id.course_item_list);
        progressCard = rootView.findViewById(R.id.progress_bar_container);
        animationView = rootView.findViewById(R.id.animationView);
        progressBar = rootView.findViewById(R.id.progress_bar2);
        progressLabel = rootView.findViewById(R.id.progress_label);
        parentContainer = rootView.findViewById(R.id.parent_container);

        // The arguments are only captured here; onActivityCreated parses them, so it relies on
        // this method having run first.
        this.fragmentArgs = getArguments();

        return rootView;
    }

    /**
     * Does all setup in a fixed order: parse arguments, pick the background, read sample sections
     * or flow flags, open local storage for downloaded courses, load sections, build flatItems,
     * apply locks, bind the adapter, expand and scroll, restore saved state, register receivers
     * and finally open any OPEN_ITEM. flatItems must exist before the OPEN_ITEM lookup, and the
     * adapter must exist before the state restore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appLevel = ApplicationLevel.getInstance();
        sessionPrefs = SessionManager.getInstance(context);
        this.courseId = fragmentArgs.getString("COURSE_ID");
        this.courseName = fragmentArgs.getString("TITLE");
        this.courseType = fragmentArgs.getString("COURSE_TYPE");
        this.isItemDownloadable = fragmentArgs.getBoolean("IS_ITEM_DOWNLOADABLE");
        this.isSample = fragmentArgs.getBoolean("IS_SAMPLE", false);
        this.isItemPreview = fragmentArgs.getBoolean("IS_ITEM_PREVIEW", false);
        // ALLOW_DISCUSSION defaults to false. When it is false but community discussion is enabled
        // for the session, the organisation-level feature flag decides instead, so either source
        // can turn discussion on.
        this.allowDiscussion = fragmentArgs.getBoolean("ALLOW_DISCUSSION", false);
        if (!allowDiscussion && sessionPrefs.isCommunityDiscussionEnabled()) {
            this.allowDiscussion = sessionPrefs.isOrgFeatureEnabled("communityCourseItemDiscussions");
        }
        this.bookmarkSupport = fragmentArgs.getBoolean("BOOKMARK_SUPPORT", false);
        String itemId = fragmentArgs.getString("OPEN_ITEM");
        // GO_TO_PAGE is copied only when present; otherwise goToPage stays 0 and openPdfPlayer
        // leaves the extra out.
        if (fragmentArgs.containsKey("GO_TO_PAGE")) {
            goToPage = fragmentArgs.getInt("GO_TO_PAGE");
        }
        if (isItemPreview) {
            parentContainer.setBackgroundColor(getResources().getColor(R.color.colorNeutral99));
        } else {
            // The background style comes from a string resource compared with the text "true"; any
            // other value gives the plain colour.
            boolean isImage = context.getString(R.string.is_my_course_bg_image).equals("true");
            if (isImage) {
                parentContainer.setBackground(getResources().getDrawable(R.drawable.bg_course_toc));
            } else {
                parentContainer.setBackgroundColor(getResources().getColor(R.color.bg_my_course));
            }
        }

        // Sample mode ignores IS_CONTROLLED_FLOW and IS_DOWNLOADED, so a sample never uses
        // sequence locks or local files. A malformed SAMPLE_SECTIONS string is logged and leaves
        // sampleSectionIds empty, which makes every item show the no-preview message.
        if (isSample) {
            this.isControlledFlow = false;
            this.isCourseDownloaded = false;
            try {
                JSONArray jArray = new JSONArray(fragmentArgs.getString("SAMPLE_SECTIONS"));
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        sampleSectionIds.add(jArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.isControlledFlow = fragmentArgs.getBoolean("IS_CONTROLLED_FLOW", false);
            this.isCourseDownloaded = fragmentArgs.getBoolean("IS_DOWNLOADED", false);
        }

        coursePath = fragmentArgs.getString("COURSE_PATH");

        // Only downloaded courses create the decrypt manager up front; the PDF and video tasks
        // create it lazily when they reach a local path or an encrypted password.
        if (isCourseDownloaded) {
            initDecryptManager();
        }


        // When the repository has no sections for this course, a toast is shown and setup stops
        // here: no adapter, no flatItems and no receivers. onItemRefresh and onItemAction return
        // early on a null tocParents for this reason.
        tocParents = CourseTocRepository.forCourse(courseId).getParents();

        if(tocParents==null){
            Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
            return;
        }

        // In item-preview mode the list stays invisible and the host's action listener is not set,
        // so next/previous events from the host do not reach this fragment.
        if (isItemPreview) {
            itemList.setVisibility(View.INVISIBLE);
        } else {
            tocActivity.setActionListener(this);
            progressBar.setVisibility(View.GONE);
            itemList.setVisibility(View.VISIBLE);
            itemList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }

        // Finds where to scroll: the first child flagged new, or a section item flagged new. A new
        // child ends the scan, and so does a new section item that has children. A new section
        // item without children records its index but scanning goes on, so a later match replaces
        // it. Example: S0 new with no children and S2 with child 1 new gives newParentIndex 2 and
        // newChildIndex 1.
        int newParentIndex = -1, newChildIndex = -1;
        boolean isNewItemFound = false;
        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent parent = tocParents.get(i);
            if (parent.getItem().isNewItem()) {
                newParentIndex = i;
            }
            if (parent.getChildList().size() > 0) {
                List<CourseTocItem> sectionChildList = parent.getChildList();
                for (int j = 0; j < sectionChildList.size(); j++) {
                    if (sectionChildList.get(j).isNewItem()) {
                        isNewItemFound = true;
                        newParentIndex = i;
                        newChildIndex = j;
                        break;
                    }
                }
                if (parent.getItem().isNewItem() || isNewItemFound) break;
            }
        }

        // sectionToExpand ends up as the first section that has children, while the loop appends
        // each section item and then its children to flatItems.
        CourseTocParent sectionToExpand = null;

        //flat list to find next or prev item
        for (CourseTocParent p : tocParents) {

            flatItems.add(p.getItem());
            if (p.getChildList().size() > 0) {
                if (sectionToExpand == null) {
                    sectionToExpand = p;
                }
                flatItems.addAll(p.getChildList());
            }
        }

        // Samples get an adapter built with sampleSectionIds and skip unlockAvailableItems. Full
        // courses apply the locks first so the adapter starts from the adjusted flags; its last
        // argument is true only when both IS_ITEM_DOWNLOADABLE and
        // Utility.isDownloadableCourseType allow it.
        if (isSample) {
            adapter = new CourseTocAdapter(context, courseId, tocParents, this, sampleSectionIds);
        } else {
            //check locked items
            unlockAvailableItems();

            if (isItemDownloadable && Utility.isDownloadableCourseType(courseType)) {
                adapter = new CourseTocAdapter(context, courseId, tocParents, this, true);
            } else {
                adapter = new CourseTocAdapter(context, courseId, tocParents, this, false);
            }
        }
        itemList.setAdapter(adapter);

        // The first section with children is expanded by reference; a section holding a new child
        // is then expanded by index, so both can end up open.
        if (sectionToExpand != null) {
            adapter.expandParent(sectionToExpand);
        }

        // Scrolls to the section index found above; only a new child, not a new section item, also
        // expands the section.
        if (newParentIndex != -1 && newChildIndex != -1) {
            adapter.expandParent(newParentIndex);
            itemList.scrollToPosition(newParentIndex);
        } else if (newParentIndex != -1) {
            itemList.scrollToPosition(newParentIndex);
        }

        // Runs after the default expansion, so the state saved in onSaveInstanceState is applied
        // last.
        if (savedInstanceState != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
        }

        // Progress broadcasts are local to the app, while download completion comes from the
        // system DownloadManager and needs a context-level receiver; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(progressReceiver, new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS"));

        registerDownloadReceiver();

        /*
         * Open the requested item, if one was passed in the arguments */

        if (itemId != null && itemId.length() > 0) {
            // Opens the OPEN_ITEM right away. position becomes "last" or "first" for the ends of
            // flatItems and "" otherwise, and is passed on as the INDEX extra; the last check runs
            // first, so a single-item list gives "last".
            CourseTocItem item = findItemById(itemId);
            if (item != null) {
                String position = "";
                if (isLastItem(itemId)) {
                    position = "last";
                } else if (isFirstItem(itemId)) {
                    position = "first";
                }

                openItem(item, position);
            }
        }
    }


    /**
     * Reattaches this fragment as listener to a quality dialog the fragment manager still holds
     * under the tag used by showQualityPicker, such as one restored after the activity was
     * recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        DownloadQualityDialog qualityDialog = (DownloadQualityDialog) getFragmentManager().findFragmentByTag("DownloadQualityBottomSheet");
        if (qualityDialog != null) {
            qualityDialog.setListener(this);
        }
    }

    /**
     * The adapter writes its own state into the same bundle; onActivityCreated hands that bundle
     * back through onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Unregistering in onDestroy rather than onPause keeps progress updates and the completion
     * receiver active while another screen is on top, so a finished PDF still opens then.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    /**
     * Builds the decrypt manager from one of two storage kinds. A content URI is treated as a
     * document tree: the child named exactly like the course ID is used, or else the first child
     * whose name contains the ID; docFile stays null when neither exists. Any other path is a
     * plain directory, defaulting to <base>/<userId>/<courseId> when empty; base /x, user u1 and
     * course c9 gives /x/u1/c9.
     */
    private void initDecryptManager() {
        if (coursePath.startsWith("content")) {
            Uri uri = Uri.parse(coursePath);
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
            DocumentFile docFile = documentFile.findFile(courseId);
            if (docFile == null) {
                DocumentFile[] files = documentFile.listFiles();
                if (files != null) {
                    for (DocumentFile f : files) {
                        if (f.getName().contains(courseId)) {
                            docFile = documentFile.findFile(f.getName());
                            break;
                        }
                    }
                }
            }

            decryptManager = CourseDecryptManager.forDocumentTree(context, courseId, docFile);


        } else {
            if (coursePath.isEmpty()) {
                coursePath = sessionPrefs.getDownloadBasePath("") + File.separator + appLevel.getUserId() + File.separator + courseId;
            }
            decryptManager = CourseDecryptManager.forDirectory(courseId, coursePath);
        }
    }

    /**
     * Linear search over flatItems that returns the first match; null when the ID is absent or
     * setup stopped before flatItems was built.
     */
    private CourseTocItem findItemById(final String itemId) {
        for (CourseTocItem entry : flatItems) {
            if (entry.getId().equals(itemId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * false on an empty list; otherwise compares with the first entry, which may be a label.
     */
    private boolean isFirstItem(final String itemId) {
        if (!(flatItems.size() > 0)) {
            return false;
        }
        return flatItems.get(0).getId().equals(itemId);
    }

    /**
     * lastIndex is -1 for an empty list, so that case returns false instead of indexing.
     */
    private boolean isLastItem(final String itemId) {

        int lastIndex = flatItems.size() - 1;
        if (lastIndex >= 0)
            return flatItems.get(lastIndex).getId().equals(itemId);

        return false;
    }


    /**
     * Returns the first non-label entry after itemId, crossing section boundaries. Gives "" when
     * the list is empty, itemId is absent or last, or only labels follow. Example: for [S1 label,
     * a, S2 label, b] the next of a is b.
     */
    private String findNextItemId(final String itemId) {

        if (flatItems.size() < 1) {
            return "";
        }

        boolean check = false;
        for (CourseTocItem item : flatItems) {
            if (check) {
                if (!item.getType().equals("label")) {
                    return item.getId();
                }
            }
            if (item.getId().equals(itemId)) {
                check = true;
            }
        }
        return "";
    }

    /**
     * Scans backwards and returns the entry just before itemId, labels included; gives "" for an
     * empty list or when itemId is first or absent. For [S1, a, S2, b] the previous of b is S2,
     * and openItem returns at once for a label.
     */
    private String findPreviousItemId(final String itemId) {

        if ((flatItems.size() < 1)) {
            return "";
        }

        if (flatItems.get(0).getId().equals(itemId)) {
            return "";
        }

        for (int i = flatItems.size() - 1; i > 0; i--) {

            CourseTocItem entry = flatItems.get(i);
            if (entry.getId().equals(itemId)) {
                CourseTocItem preEntry = flatItems.get(i - 1);
                return preEntry.getId();
            }
        }

        return "";
    }


    /**
     * Registers a fresh completion receiver on the context for ACTION_DOWNLOAD_COMPLETE. It acts
     * only on the ID held in downloadId, reads the saved location and status from DownloadManager,
     * then opens pendingItem on success or shows an error on failure.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                long sreferenceId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                System.out.println("url reference = " + sreferenceId);

                String savedFilePath;
                String uriString;

                if (downloadId == -1) return;  // no download was started from here
                if (downloadId == sreferenceId) {

                    DownloadManager.Query query =
                            new DownloadManager.Query();
                    query.setFilterById(sreferenceId);
                    Cursor cursor = downloadManager.query(query);

                    // With no matching row the download ID is removed from DownloadManager and the
                    // cursor closed without opening anything.
                    cursor.moveToFirst();
                    if (cursor.getCount() == 0) {
                        downloadManager.remove(downloadId);
                        cursor.close();
                        return;
                    }

                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    int status = cursor.getInt(columnIndex);
                    int fileNameIdx =
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    System.out.println("url filePathUri = " + uriString);

                    // COLUMN_LOCAL_URI is preferred; COLUMN_LOCAL_FILENAME is read only below
                    // Android N. A null path ends handling and leaves the progress card showing.
                    if (uriString != null) {
                        savedFilePath = Uri.parse(uriString).getPath();

                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        savedFilePath = cursor.getString(fileNameIdx);
                    } else {
                        savedFilePath = null;
                    }

                    // filePath is overwritten before the status is checked, so on success
                    // openPdfPlayer receives the saved file's path.
                    filePath = savedFilePath;

                    System.out.println("url savedFilePath = " + savedFilePath);
                    if (savedFilePath == null) {
                        cursor.close();
                        return;
                    }

                    System.out.println("url status = " + status);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:

                            // When no base path is stored for this course type, one is derived
                            // from the saved file: drop the file name and, when logged in, also
                            // the user directory. Example: /ext/files/.Download/u1/i7.pdf gives
                            // /ext/files/.Download/u1, then /ext/files/.Download. It is stored
                            // only when the shared default path is also empty.
                            if (sessionPrefs.getDownloadBasePath(courseType).isEmpty()) {

                                String basePath = savedFilePath.substring(0, savedFilePath.lastIndexOf('/'));

                                if (sessionPrefs.isLoggedIn()) {
                                    basePath = basePath.substring(0, basePath.lastIndexOf('/'));
                                }

                                if (sessionPrefs.getDownloadBasePath("").isEmpty()) {
                                    sessionPrefs.setDownloadBasePath(basePath, courseType);
                                }
                            }

                            // Success opens the item that openPdfItem parked in pendingItem and
                            // pendingIndex before enqueueing or asking for permission.
                            progressCard.setVisibility(View.GONE);
                            openPdfPlayer(pendingItem, pendingIndex);

                            break;
                        case DownloadManager.STATUS_FAILED:

                            progressCard.setVisibility(View.GONE);
                            Toast.makeText(CourseTocFragment.this.context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                            break;
                        // Paused, pending and running need no action here; only success and
                        // failure change the UI.
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            break;

                    }
                    cursor.close();
                }
            }
        };


        CourseTocFragment.this.context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * The try matters because setup can return before the receiver was registered, and
     * unregistering a receiver that was never registered throws.
     */
    public void unregisterDownloadReceiver() {
        try {
            CourseTocFragment.this.context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the ID, compared ignoring case, belongs to a PDF item, whether a section item
     * or a child. The search stops at the first section containing a match, so a non-PDF match or
     * an unknown ID returns false.
     */
    @Override
    public boolean shouldAutoOpen(String id) {
        boolean canAuto = false;
        boolean itemFound = false;

        for (CourseTocParent pa : tocParents) {
            if (pa.getItem().getId().equalsIgnoreCase(id)) {
                itemFound = true;
                if (pa.getItem().getType().equalsIgnoreCase("pdf")) {
                    canAuto = true;
                }
            }
            if (pa.getChildList().size() > 0) {
                for (CourseTocItem item : pa.getChildList()) {
                    if (item.getId().equalsIgnoreCase(id)) {
                        itemFound = true;
                        if (item.getType().equalsIgnoreCase("pdf")) {
                            canAuto = true;
                        }
                        break;
                    }
                }
            }
            if (itemFound) {
                break;
            }
        }
        return canAuto;
    }

    @Override
    public void hideProgressDialog() {
        // showProgressDialog and hideProgressDialog drive the same progress card that the PDF flow
        // and the download receiver toggle.
        progressCard.setVisibility(View.GONE);
    }

    @Override
    public void showProgressDialog(String msg) {
        progressLabel.setText(msg);
        progressCard.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isDiscussionAllowed() {
        return allowDiscussion;
    }

    /**
     * Records a course_completion analytics event with the course ID and name, and only when
     * analytics is enabled.
     */
    @Override
    public void onCourseCompleted() {
        if (appLevel.isAnalyticsEnabled()) {
            Analytics.with(context).track("course_completion",
                    new Properties().putValue("courseId", courseId).putValue("courseName", courseName));
        }
    }

    /**
     * Two passes over the sections. The first unlocks the first non-label item in display order:
     * the first section item unless it is a label, otherwise the first non-label child of the
     * earliest section that has one. The second pass runs only under controlled flow and unlocks
     * the first item that is neither a label nor completed. Neither pass locks anything; other
     * lock flags keep the values the loaded data gave them.
     */
    private void unlockAvailableItems() {

        // res carries a child match out to the section loop so both loops stop; it is reset before
        // the second pass reuses it.
        boolean res = false;
        for (CourseTocParent pe : tocParents) {
            CourseTocItem item = pe.getItem();
            if (!item.getType().equalsIgnoreCase("label")) {
                item.setSequenceLocked(false);
                break;
            }
            if (pe.getChildList().size() > 0) {
                List<CourseTocItem> items = pe.getChildList();

                for (CourseTocItem pci : items) {
                    if (!pci.getType().equalsIgnoreCase("label")) {
                        pci.setSequenceLocked(false);
                        res = true;
                        break;
                    }
                }
            }
            if (res) break;
        }

        res = false;
        if (isControlledFlow) {
            //check completed flags
            for (CourseTocParent pe : tocParents) {

                CourseTocItem item = pe.getItem();
                if (!item.getType().equalsIgnoreCase("label")) {
                    if (!item.isCompleted()) {
                        item.setSequenceLocked(false);
                        break;
                    }
                }
                if (pe.getChildList().size() > 0) {
                    List<CourseTocItem> items = pe.getChildList();

                    for (CourseTocItem pci : items) {
                        if (!pci.getType().equalsIgnoreCase("label")) {
                            if (!pci.isCompleted()) {
                                pci.setSequenceLocked(false);
                                res = true;
                                break;
                            }
                        }
                    }
                }
                if (res) break;
            }
        }
    }

    /**
     * Either starts the test directly through AssessmentStartTask or opens
     * AssessmentInstructionActivity with the same course and flow flags. Jsoup reduces the
     * instruction HTML to its body text, so markup with no visible text, such as an empty
     * paragraph, counts as empty. A null instruction always goes to the instruction screen.
     */
    private void openAssessmentInstructions(String title, String assessmentId, String index, boolean isCompleted, String instruction, boolean showInstructions) {

        // without usable custom instructions the test is started directly
        if (!showInstructions && instruction != null) {
            String body = Jsoup.parse(instruction).select("body").text();
            if (instruction.isEmpty() || body.isEmpty()) {
                new AssessmentStartTask(context, title, assessmentId, courseId, courseType, false, bookmarkSupport, isCourseDownloaded, isControlledFlow, index, isSample, isCompleted).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
        }
        // A finishing host gets a toast instead of a new screen; in item preview the host finishes
        // right after the launch.
        if (!((Activity) context).isFinishing()) {
            Intent intent = new Intent(context, AssessmentInstructionActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", assessmentId);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("SOLUTION_MODE", false);
            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
            intent.putExtra("IS_COMPLETED", isCompleted);
            intent.putExtra("INDEX", index);
            intent.putExtra("ASSESSMENT_INSTRUCTION", instruction);
            intent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", showInstructions);
            intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
            intent.putExtra("IS_SAMPLE", isSample);
            startActivity(intent);
            if (isItemPreview) {
                getActivity().finish();
            }
        } else {
            //show msg
            Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a connection and an attached fragment; IS_LIVE_TEST is true only for the exact type
     * "livetest". The ID goes under the key ASSESSMENT_id with that exact casing.
     */
    private void openAssessmentAnalytics(String assessmentId, String title, String index, boolean isCompleted, String type) {
        if (!Utility.isNetworkConnected(context)) {
            Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(context, CourseAssessmentAnalyticsActivity.class);
            intent.putExtra("ASSESSMENT_id", assessmentId);
            intent.putExtra("ASSESSMENT_TITLE", title);
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_COMPLETED", isCompleted);
            intent.putExtra("ASSESSMENT_TYPE", type);
            intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
            boolean isLiveTest = type.equals("livetest");
            intent.putExtra("IS_LIVE_TEST", isLiveTest);
            startActivity(intent);
        }
    }

    /**
     * Used for sample courses. Fetches the assessment's preview metadata, then shows a dialog with
     * the question count; Start test goes to openAssessmentInstructions and Cancel just closes,
     * also finishing the host in item preview. Any failure, including a missing title field,
     * returns "false" and shows a generic error.
     */
    private class PreviewAssessmentTask extends AsyncTask<Void, Void, String> {

        CourseTocItem item;
        String index;
        String instruction, assessmentTitle;
        int totalQuestions = 0;
        boolean showInstructions = false;

        private PreviewAssessmentTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }


        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();

            try {
                // The fields come from the resource object of the first data entry;
                // showInstructions defaults to true and totalQuestions to 0 when absent.
                HttpResponse response = ApiClient.getAuthenticated("preview/courses/" + courseId + "/assessmentspreview/" + item.getId(), params, false);
                JSONObject obj = new JSONObject(response.getBody());

                JSONObject assessmentMeta = obj.getJSONObject("assessmentMeta");
                JSONObject targetJsonObject = assessmentMeta.getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                assessmentTitle = targetJsonObject.getString("galridex:title");
                instruction = targetJsonObject.optString("galridex:instruction", "");
                showInstructions = targetJsonObject.optBoolean("galridex:showInstructions", true);
                totalQuestions = targetJsonObject.optInt("galridex:totalQuestions", 0);
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog needs a live activity, so results arriving after detach or while
            // finishing are dropped and the progress bar is left as it is.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (result.equalsIgnoreCase("true")) {

                new AlertDialog.Builder(context)
                        .setTitle(item.getTitle())
                        .setMessage(appLevel.getLocalizedFormat(R.string.total_questions, "questions", totalQuestions))
                        .setCancelable(true)
                        .setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> {
                            dialog.dismiss();
                            if (isItemPreview) {
                                getActivity().finish();
                            }
                        })
                        .setPositiveButton(appLevel.getLocalizedString(R.string.starttest, "starttest"), (dialog, id) -> {
                            dialog.dismiss();
                            openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                        })
                        .show();

            } else {
                Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches only the instruction fields from the assessment meta endpoint and then opens the
     * instruction flow, without any attempt check. openItem uses it when offline and the course is
     * downloaded or of the sdcard type.
     */
    private class AssessmentInstructionsTask extends AsyncTask<Void, Void, String> {

        CourseTocItem item;
        String index;
        String instruction = "", assessmentTitle;
        boolean showInstructions = false;

        private AssessmentInstructionsTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }


        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();

            try {
                HttpResponse response = ApiClient.getAuthenticated("assessments/" + item.getId() + "/meta", params, true);
                JSONObject obj = new JSONObject(response.getBody());
                JSONObject targetJsonObject = obj.getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                assessmentTitle = targetJsonObject.getString("galridex:title");
                instruction = targetJsonObject.optString("galridex:instruction", "");

                showInstructions = targetJsonObject.optBoolean("galridex:showInstructions", true);
                return "true";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // It does not check whether the host is finishing; openAssessmentInstructions handles
            // that case with a toast on its screen path.
            if (!isAdded() || getActivity() == null) {
                return;
            } else {

                progressBar.setVisibility(View.GONE);

                if (result.equals("true")) {
                    openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                } else {
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page to open the PDF at, taken from GO_TO_PAGE; values of 0 or below are left out of the
     * intent. It keeps its value for the fragment's lifetime and is applied to each PDF opened.
     */
    private int goToPage = 0;

    /**
     * Launches the PDF viewer from shared fields rather than parameters: filePath, password,
     * allowDownload and allowPdfWatermark must already hold what openPdfItem or the download
     * receiver set for this item.
     */
    private void openPdfPlayer(CourseTocItem item, String index) {
        Intent intent = new Intent(context, CoursePdfPlayerActivity.class);
        intent.putExtra("TITLE", item.getTitle());
        intent.putExtra("ITEM_ID", item.getId());
        intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
        intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
        intent.putExtra("ALLOW_WATER_MARK", allowPdfWatermark);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
        intent.putExtra("PASS", password);
        intent.putExtra("PATH", filePath);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", index);
        intent.putExtra("IS_SAMPLE", isSample);
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
        intent.putExtra("IS_COMPLETED", item.isCompleted());
        intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        if (goToPage > 0) {
            intent.putExtra("GO_TO_PAGE", goToPage);
        }


        startActivity(intent);
        if (isItemPreview && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Created by initDecryptManager, eagerly for downloaded courses and otherwise on first local
     * or password use; supplies local metadata, file paths and URIs and decrypts server values.
     */
    private CourseDecryptManager decryptManager;

    private boolean allowPdfWatermark = false;
    /**
     * filePath, password, allowDownload and allowPdfWatermark are written by openPdfItem's
     * background work and read by openPdfPlayer on the UI thread. Each is assigned only when its
     * source is present, so a key missing from a reply leaves the value from the previous item.
     */
    private String filePath = "";
    private String password = "";
    private boolean allowDownload = false;
    private boolean bookmarkSupport = false;
    /**
     * Parked by openPdfItem before a download is enqueued or permission requested, and read by the
     * completion receiver on success.
     */
    private String pendingIndex;
    private CourseTocItem pendingItem;

    /**
     * Decides in the background how a PDF can be opened and returns a status string. "true" opens
     * the viewer, "download" enqueues the file, "re-download" restarts the item's download,
     * "not_availabe" shows the availability window, and "no_internet" or anything else shows an
     * error. Downloaded items use local metadata and files; everything else asks the server and
     * may find a copy already saved under the base path.
     */
    private void openPdfItem(CourseTocItem item, String index) {

        new AsyncTask<Void, Void, String>() {

            String url = null;
            String fileExt = ".pdf";
            String validFrom, validTill;

            // Asks the download endpoint for a URL; returns "" when the request throws, the code
            // is not 200 or the url field is missing, and callers turn "" into "false".
            private String fetchDownloadUrl() {
                HttpResponse response = new HttpResponse("", Utility.DEFAULT_VALUE);
                Map<String, String> params = new HashMap<>();
                try {
                    response = ApiClient.get("courses/" + courseId + "/pdfs/" + item.getId() + "/download", params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getCode() == 200) {
                    try {
                        return new JSONObject(response.getBody()).getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "";
                    }
                }
                return "";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressCard.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... voids) {

                // Local branch for a downloaded course or item; item preview always takes the
                // online branch instead.
                if (!isItemPreview && (isCourseDownloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED"))) {

                /* Fetch from cloud to check the latest item availability*/

                    boolean hasInternet = false;

                    // When online, the server's availability overrides local data: a time-based
                    // item marked unavailable returns "not_availabe" with its window formatted.
                    // hasInternet turns true only on a 200 reply, and request or parsing errors
                    // are swallowed so the local meta decides.
                    if (Utility.isNetworkConnected(context)) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("apiVersion", "2");
                            HttpResponse response = ApiClient.getAuthenticated("v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get", params, true);
                            if (response.getCode() == 200) {
                                hasInternet = true;
                                try {
                                    JSONObject obj = new JSONObject(response.getBody());
                                    if (obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased")
                                            && !obj.optBoolean("isAvailable", true)) {
                                        validFrom = Utility.formatMillis(obj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                        validTill = Utility.formatMillis(obj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                                        return "not_availabe";
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    if (decryptManager == null) {
                        initDecryptManager();
                    }
                    try {
                        //check availability against the local meta when the server could not be reached

                        JSONObject obj = new JSONObject(decryptManager.getPdfMeta(item.getId()));
                        // Without a 200 reply the local window applies: the item is closed at or
                        // before startTime and at or after endTime. Example: start 1000 and end
                        // 2000 with now 2000 gives "not_availabe", while now 1500 passes.
                        if (!hasInternet && obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased")) {
                            long currentTime = System.currentTimeMillis();
                            long startTime = obj.getLong("startTime");
                            long endTime = obj.getLong("endTime");

                            if (currentTime <= startTime || currentTime >= endTime) {
                                validFrom = Utility.formatMillis(startTime, "dd/MM/yyyy hh:mm aaa");
                                validTill = Utility.formatMillis(endTime, "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            }
                        }
                        // The local meta holds the password either as "p" or inside the resource
                        // object; when neither is there, the exception turns into "false".
                        if (obj.has("p")) {
                            password = obj.getString("p");
                        } else {
                            password = obj.getJSONObject("galridex:resource").getString("galridex:password");
                        }

                        if (obj.has("allowDownload")) {
                            allowDownload = obj.getBoolean("allowDownload");
                        }

                        if (obj.has("allowWatermark")) {
                            allowPdfWatermark = obj.getBoolean("allowWatermark");
                        }

                        // A content URI is accepted without an existence check, while a file path
                        // must exist; a missing file returns "re-download".
                        filePath = decryptManager.getPdfPath(item.getId());
                        if (filePath.startsWith("content")) {
                            return "true";
                        }

                        File file = new File(filePath);
                        if (file.exists()) {
                            return "true";
                        }
                        return "re-download";

                    } catch (Exception e) {
                        e.printStackTrace();
                        return "false";
                    }

                }

                // Online branch. Samples use the preview endpoint with the last flag false, full
                // courses add apiVersion 2 and pass true. A body equal to the token-mismatch text
                // is returned unchanged, and onPostExecute shows the generic error for it.
                if (Utility.isNetworkConnected(context)) {

                    HttpResponse response = new HttpResponse("", Utility.DEFAULT_VALUE);
                    Map<String, String> params = new HashMap<>();
                    String apiUrl;
                    boolean requiresAuth;
                    try {
                        if (isSample) {
                            apiUrl = "v1/preview/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                            requiresAuth = false;

                        } else {
                            params.put("apiVersion", "2");
                            apiUrl = "v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                            requiresAuth = true;
                        }
                        response = ApiClient.getAuthenticated(apiUrl, params, requiresAuth);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }
                    if (response.getCode() == 200) {

                        try {
                            JSONObject obj = new JSONObject(response.getBody());

                            if (obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased")
                                    && !obj.optBoolean("isAvailable", true)) {
                                validFrom = Utility.formatMillis(obj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                validTill = Utility.formatMillis(obj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            }

                            url = obj.getString("url");
                            // allowDownload is read from the reply only for full courses. A "p"
                            // field is an encrypted password that the decrypt manager opens,
                            // creating the manager if needed. JSON errors are logged and the
                            // method goes on with whatever was parsed.
                            if (!isSample && obj.has("allowDownload")) {
                                allowDownload = obj.getBoolean("allowDownload");
                            }
                            if (obj.has("allowWatermark")) {
                                allowPdfWatermark = obj.getBoolean("allowWatermark");
                            }
                            if (obj.has("p")) {
                                if (decryptManager == null) {
                                    initDecryptManager();
                                }
                                password = decryptManager.decrypt(obj.getString("p"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With a stored base path, a saved copy is looked for at
                        // <base>/<userId>/<itemId>.pdf and, when downloads are allowed, at
                        // <itemId>_open_book.pdf. Example: base /b, user u1 and item i7 checks
                        // /b/u1/i7.pdf, then /b/u1/i7_open_book.pdf. A copy found opens directly;
                        // otherwise downloadable items fetch a download URL and the rest download
                        // from the url in the /get reply.
                        if (sessionPrefs.getDownloadBasePath(courseType).length() > 0) {

                            File file = new File(sessionPrefs.getDownloadBasePath(courseType) + "/" + appLevel.getUserId() + "/" + item.getId() + fileExt);
                            if (!file.exists()) {

                                if (allowDownload) {
                                    // fileExt is switched before the second check, so a later
                                    // enqueue saves the file under the _open_book name.
                                    fileExt = "_open_book.pdf";
                                    file = new File(sessionPrefs.getDownloadBasePath(courseType) + "/" + appLevel.getUserId() + "/" + item.getId() + fileExt);
                                    if (!file.exists()) {
                                        url = fetchDownloadUrl();
                                        return url.isEmpty() ? "false" : "download";
                                    }

                                } else {
                                    return "download";
                                }
                            }

                            filePath = file.getAbsolutePath();
                            return "true";


                        } else {
                            /*  Download base path is empty. Fetch the download url when downloads are allowed */

                            if (allowDownload && (url = fetchDownloadUrl()).isEmpty()) {
                                return "false";
                            }
                            return "download";

                        }
                    } else return "false";

                } else {
                    return "no_internet";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The item is parked first so the completion receiver can open it. Without write
                // permission the rationale dialog is shown and nothing is enqueued now; with it,
                // enqueueDownload may throw IllegalStateException, reported as a storage error.
                // The progress card stays up until the receiver hides it.
                if (result.equals("download")) {

                    pendingItem = item;
                    pendingIndex = index;

                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (!Utility.hasPermissions(context, perms)) {
                        requestStoragePermission(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        try {
                            enqueueDownload(url, item.getTitle(), item.getId(), fileExt);
                        } catch (java.lang.IllegalStateException e) {
                            e.printStackTrace();
                            //space issue
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (result.equals("not_availabe")) {
                    progressCard.setVisibility(View.GONE);
                    // content is not available for time being
                    String msg = appLevel.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", validFrom, validTill);

                    new AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setCancelable(true)
                            .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, i) -> {
                                dialog.dismiss();
                            })
                            .show();

                } else if (result.equals("true")) {
                    progressCard.setVisibility(View.GONE);
                    openPdfPlayer(item, index);
                } else if (result.equals("offline")) {
                    progressCard.setVisibility(View.GONE);
                } else if (result.equals("re-download")) {
                    progressCard.setVisibility(View.GONE);
                    Toast.makeText(context, "Downloaded file is missing. We are downloading it again.", Toast.LENGTH_SHORT).show();
                    // Resetting the status to NONE before handleItemClick makes the adapter see
                    // the item as not downloaded.
                    item.setDownloadStatus("NONE");
                    adapter.handleItemClick(item);
                } else {
                    if (result.equals("no_internet")) {
                        progressCard.setVisibility(View.GONE);
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else {
                        progressCard.setVisibility(View.GONE);
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }.execute(null, null, null);
    }


    /**
     * Saves into the app's external files directory as .Download/<userId>/<fileName><extension>. For
     * user u1, item i7 and extension _open_book.pdf that is .Download/u1/i7_open_book.pdf. The
     * base path derived in the completion receiver depends on this layout. A null or empty url
     * does nothing.
     */
    private void enqueueDownload(String url, String desc, String fileName, String extension) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setDescription("")
                .setTitle(desc);

        // Wi-Fi and mobile data are both allowed, and the system notification stays visible while
        // the download runs.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        //Setting the MIME type to browser compatible one.
        request.setMimeType("application/pdf");
        request.setDestinationInExternalFilesDir(context, ".Download/" + appLevel.getUserId(), fileName + extension);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Storing the enqueue ID lets the completion receiver recognise this download; each call
        // replaces the previously stored ID.
        downloadId = downloadManager.enqueue(request);
    }


    /**
     * Shows a rationale dialog that can't be dismissed by tapping outside; only the grant button
     * calls ActivityCompat.requestPermissions on the host activity, so the result is delivered
     * there. Cancelling leaves the download unstarted.
     */
    @Override
    public void requestStoragePermission(String[] perms) {
        new AlertDialog.Builder(context)
                .setMessage(appLevel.getLocalizedString(R.string.permission_alert, "permission_alert"))
                .setCancelable(false)
                .setPositiveButton(appLevel.getLocalizedString(R.string.grant_permission, "grant_permission"), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    ActivityCompat.requestPermissions(getActivity(), perms, 1);
                })
                .setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /* receives the download cancel action */
    @Override
    public void onCancelled(String itemId) {
        // A cancelled download goes back to status NONE with zero progress.
        adapter.onDownloadStatusChanged(itemId, "NONE", 0);
    }

    /**
     * path carries the item ID, matching the ITEM_ID that showQualityPicker bundles. When checked
     * is set, the quality becomes the default preselected next time. A storage
     * IllegalStateException from startDownload clears the saved video ID, resets the status and
     * shows a storage error.
     */
    @Override
    public void onDownloadConfirmed(String path, String fileName, String id, String quality, boolean checked) {
        if (checked) {
            sessionPrefs.setDefaultDownloadQuality(quality);
        }
        try {
            adapter.startDownload(path, fileName, id, "", quality);
        } catch (java.lang.IllegalStateException e) {
            sessionPrefs.removeDownloadedVideoId(path);
            adapter.onDownloadStatusChanged(path, "NONE", 0);
            Toast.makeText(context, appLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The four parameters go out as ITEM_ID, ITEM_TITLE, ITEM_TYPE and QUERY_DATA in that order.
     * The tag must match the lookup in onResume, and nothing is shown when there is no fragment
     * manager.
     */
    @Override
    public void showQualityPicker(String path, String fileName, String id, String extra) {

        DownloadQualityDialog dialog = new DownloadQualityDialog();
        Bundle b = new Bundle();
        b.putString("ITEM_ID", path);
        b.putString("ITEM_TITLE", fileName);
        b.putString("ITEM_TYPE", id);
        b.putString("QUERY_DATA", extra);

        if (!sessionPrefs.getDefaultDownloadQuality().isEmpty()) {
            b.putString("QUALITY", sessionPrefs.getDefaultDownloadQuality());
        }
        dialog.setArguments(b);
        dialog.setListener(this);
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "DownloadQualityBottomSheet");
        }
    }

    /**
     * Marks itemId completed, recomputes sequence locks and redraws the list. Without controlled
     * flow, items are unlocked up to and including the first incomplete prerequisite, and later
     * ones stay open only if completed. With controlled flow, incomplete items are locked until
     * the next pending item, which is unlocked and ends the scan; later items keep their flags.
     * Example, one section [a done, b, c]: refreshing b leaves a and b open and unlocks c.
     */
    @Override
    public void onItemRefresh(String itemId) {
        if (tocParents == null) return;
        // Computed before the loop, so the next item is the first non-label entry after itemId in
        // flatItems.
        String nextPendingItem = findNextItemId(itemId);
        boolean found = false, found2 = false;
        for (CourseTocParent pe : tocParents) {

            CourseTocItem item = pe.getItem();
            if (item.getId().equals(itemId)) {
                item.setCompleted(true);
            }
            if (!isControlledFlow && !found) {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    item.setSequenceLocked(false);
                    found = true;
                } else item.setSequenceLocked(false);
            } else {
                item.setSequenceLocked(!item.isCompleted());
            }
            if (item.getId().equals(nextPendingItem)) {
                item.setSequenceLocked(false);
                // Under controlled flow the scan stops on a matching section item before its
                // children are visited, so they keep their old flags.
                if (isControlledFlow) {
                    break;
                }
            }
            if (pe.getChildList().size() > 0) {
                List<CourseTocItem> items = pe.getChildList();
                for (CourseTocItem pci : items) {
                    if (pci.getId().equals(itemId)) {
                        pci.setCompleted(true);
                    }
                    if (!isControlledFlow && !found) {
                        if (pci.isPrerequisite() && !pci.isCompleted()) {
                            pci.setSequenceLocked(false);
                            found = true;
                        } else pci.setSequenceLocked(false);
                    } else pci.setSequenceLocked(!pci.isCompleted());

                    if (pci.getId().equals(nextPendingItem)) {
                        pci.setSequenceLocked(false);
                        if (isControlledFlow) {
                            found2 = true;
                            break;
                        }
                    }
                }
            }
            if (found2) {
                break;
            }
        }

        // The whole list is redrawn because any number of lock flags may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the host's navigation request. "next" opens the following non-label item and marks
     * "last" when it ends the list. Any other action opens the preceding entry, returning early at
     * the first item, and marks "first" at the start. A target missing from the sections,
     * including "" past the end, opens nothing.
     */
    @Override
    public void onItemAction(String itemId, String action, boolean isActionCompleted) {
        if (tocParents == null) return;

        CourseTocItem nextItem = null;
        String position = "";
        String targetId;
        if (action.equals("next")) {

            targetId = findNextItemId(itemId);
            if (isLastItem(targetId)) {
                position = "last";
            }
            List<CourseTocParent> items = tocParents;
            for (CourseTocParent pa : items) {
                if (pa.getItem().getId().equals(targetId)) {
                    nextItem = pa.getItem();
                    break;
                } else {
                    boolean childFound = false;
                    if (pa.getChildList().size() > 0) {
                        List<CourseTocItem> cItem = pa.getChildList();
                        for (CourseTocItem item : cItem) {
                            if (item.getId().equals(targetId)) {
                                nextItem = item;
                                childFound = true;
                                break;
                            }
                        }
                        if (childFound) {
                            break;
                        }
                    }
                }
            }
        } else {
            if (isFirstItem(itemId)) {
                return;
            } else {
                targetId = findPreviousItemId(itemId);
                if (isFirstItem(targetId)) {
                    position = "first";
                }
                List<CourseTocParent> items = tocParents;
                for (CourseTocParent pa : items) {
                    if (pa.getItem().getId().equals(targetId)) {
                        nextItem = pa.getItem();
                        break;
                    } else {
                        boolean childFound = false;
                        if (pa.getChildList().size() > 0) {
                            List<CourseTocItem> cItem = pa.getChildList();
                            for (CourseTocItem item : cItem) {
                                if (item.getId().equals(targetId)) {
                                    nextItem = item;
                                    childFound = true;
                                    break;
                                }
                            }
                            if (childFound) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (nextItem != null) {
            openItem(nextItem, position);
        }
    }

    /**
     * elapsedRealtime of the last accepted open. openItem ignores calls within 1000 ms of it:
     * accepted at 5000, a call at 5600 is dropped and one at 6000 goes through.
     */
    private long lastClickTime = 0;

    /**
     * Common entry for taps, navigation and OPEN_ITEM; index is passed through as the INDEX extra.
     * The timestamp is taken only after the attach check, so a call rejected there does not start
     * the 1000 ms window, while a label does.
     */
    @Override
    public void openItem(CourseTocItem item, String index) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        if (!isAdded() || requireActivity().isFinishing()) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        String type = item.getType();
        if (type.equalsIgnoreCase("label")) return;

        if (!isItemPreview) {
            // Outside item preview a finish_activity broadcast is sent through the host before any
            // check, so it goes out even when the item then turns out to be locked or restricted.
            Intent tocIntent = new Intent("finish_activity");
            tocActivity.sendBroadcast(tocIntent);
        }

        // In sample mode only listed IDs open, and live classes, recordings, live tests and
        // discussion items never do, even when listed.
        if (isSample &&
                (!sampleSectionIds.contains(item.getId())
                        || type.equals("liveclass")
                        || type.equals("liveclassrecording")
                        || type.equals("livetest")
                        || type.equals("startdiscussion")
                        || type.equals("replydiscussion"))) {

            showNoPreviewMessage();
        } else {
            // Order matters. isSequenceLocked, set by this fragment's flow rules, is checked first, with
            // the message chosen by controlled flow. The separate isLocked flag only counts when
            // the host reports scheduled content, and the host is not consulted in preview.
            if (isControlledFlow && item.isSequenceLocked()) {
                showLockedItemMessage();
            } else if (item.isSequenceLocked()) {
                showPrerequisiteMessage();
            } else if (!isItemPreview && tocActivity.isContentScheduled() && item.isLocked()) {
                tocActivity.showSchedulingToast(item);
            } else {

                if (type.equals("pdf")) {
                    // Downloadable PDFs in a full course: a running download ignores the tap, a
                    // downloaded copy opens, and anything else turns on auto-open in the adapter
                    // and hands it the tap; shouldAutoOpen answers true for PDF IDs. Samples and
                    // non-downloadable courses go straight to openPdfItem.
                    if (!isSample && isItemDownloadable) {

                        if (item.getDownloadStatus().equalsIgnoreCase("DOWNLOADING")) {
                            return;
                        }
                        if (isCourseDownloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED")) {

                            openPdfItem(item, index);

                        } else {
                            adapter.enableAutoOpen();
                            adapter.handleItemClick(item);
                        }
                    } else {
                        openPdfItem(item, index);
                    }
                } else {

                    if (type.equals("certificate")) {
                        loadCertificate();
                    } else if (type.equals("liveclass")) {
                        openLiveClass(item.getId(), item.getTitle(), false, item.isCompleted());
                    } else if (type.equals("liveclassrecording")) {
                        openLiveClass(item.getId(), item.getTitle(), true, item.isCompleted());
                    } else if (type.equals("video") || type.equals("audio")) {
                        openVideoItem(item, index);
                    } else if (type.equals("assessment") || type.equals("livetest")) {
                        // Samples need a connection for the preview task. Full courses go through
                        // AttemptCheckTask when online, and offline fall back to the instruction
                        // task only when downloaded or when the type is sdcard, compared ignoring
                        // case.
                        if (isSample) {
                            if (Utility.isNetworkConnected(context)) {
                                new PreviewAssessmentTask(item, index).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (Utility.isNetworkConnected(context)) {
                                startAssessmentFlow(item, index);
                            } else if (isCourseDownloaded || courseType.equalsIgnoreCase("sdcard")) {
                                loadAssessmentInstructions(item, index);
                            } else {
                                Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (type.equals("scorm")) {
                        // SCORM always needs a connection; samples add the URL-encoded
                        // organisation ID to the render URL, full courses apiVersion 2.
                        if (!Utility.isNetworkConnected(context)) {
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, ScormActivity.class);
                            intent.putExtra("TITLE", item.getTitle());
                            intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                            String url = "";
                            if (isSample) {
                                url = "https://content.example/readerapi/preview/courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                            } else {
                                url = "https://content.example/readerapi/courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?apiVersion=2";
                            }
                            intent.putExtra("URL", url);
                            intent.putExtra("ITEM_ID", item.getId());
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("COURSE_TYPE", courseType);
                            intent.putExtra("INDEX", index);
                            intent.putExtra("IS_SAMPLE", isSample);
                            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                            intent.putExtra("IS_COMPLETED", item.isCompleted());
                            startActivity(intent);
                        }
                    } else if (type.equalsIgnoreCase("article") || type.equalsIgnoreCase("link") || type.equalsIgnoreCase("activity") || type.equalsIgnoreCase("form")) {

                        // Articles, links, activities and forms share the web view. A downloaded
                        // course passes an empty URL; otherwise the query carries the URL-encoded
                        // session, user and organisation IDs. Only activities get ACTIVITY_DATA.
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("TITLE", item.getTitle());
                        intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                        String url = isCourseDownloaded ? "" : "https://content.example/readerapi//courses/" + courseId + "/articles/" + item.getId() + "/get?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId());

                        intent.putExtra("URL", url);
                        intent.putExtra("ITEM_ID", item.getId());
                        intent.putExtra("ITEM_TYPE", item.getType());
                        if (type.equalsIgnoreCase("activity")) {
                            intent.putExtra("ACTIVITY_DATA", item.getActivityDataJson());
                        }
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", courseType);
                        intent.putExtra("INDEX", index);
                        intent.putExtra("IS_SAMPLE", isSample);
                        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                        intent.putExtra("IS_COMPLETED", item.isCompleted());

                        if (type.equalsIgnoreCase("link")) {
                            // links are marked as completed as soon as they are opened
                            onItemRefresh(item.getId());
                        }
                        startActivity(intent);

                    } else if (type.equals("assignment")) {

                        // Assignments and files both need a connection; the file screen gets
                        // neither COURSE_TYPE nor IS_DOWNLOADED.
                        if (!Utility.isNetworkConnected(context)) {
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, CourseAssignmentActivity.class);
                            intent.putExtra("TITLE", item.getTitle());
                            intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                            intent.putExtra("ITEM_ID", item.getId());
                            intent.putExtra("ITEM_TYPE", item.getType());
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("COURSE_TYPE", courseType);
                            intent.putExtra("INDEX", index);
                            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                            intent.putExtra("IS_SAMPLE", isSample);
                            intent.putExtra("IS_COMPLETED", item.isCompleted());
                            startActivity(intent);
                        }
                    } else if (type.equals("file")) {

                        if (!Utility.isNetworkConnected(context)) {
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, CourseFileDownloaderActivity.class);
                            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                            intent.putExtra("ITEM_TITLE", item.getTitle());
                            intent.putExtra("ITEM_ID", item.getId());
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("IS_SAMPLE", isSample);
                            intent.putExtra("IS_COMPLETED", item.isCompleted());
                            intent.putExtra("INDEX", index);
                            startActivity(intent);
                        }
                    } else {
                        // Any other type shows the unsupported-item message.
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.item_not_supported_msg, "item_not_supported_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier certificate task before starting a new one on the thread pool, so
     * repeated taps don't stack requests.
     */
    private void loadCertificate() {
        if (certificateTask != null) {
            certificateTask.cancel(true);
        }
        certificateTask = new CertificateTask(context, courseId, animationView);
        certificateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches a live class or, with showRecording, one of its recordings, then picks the screen in
     * onPostExecute: YouTube live, the Zoom screen or the live-class screen. Offline, only a
     * recording saved in the stored live-class JSON under <courseId>-<liveClassId> can open;
     * course c9 and class L3 look up c9-L3 and need its recording_id. The fields below are filled
     * in the background and read by the launchers.
     */
    private void openLiveClass(String liveClassId, String title, boolean showRecording, boolean isCompleted) {

        new AsyncTask<Void, Void, String>() {

            long timeTillLive = 0;
            boolean isLiveStarted = false, showRecordingPage = false, showRecording2 = false, recordingInProgress = true, isStreamEnded = false, youtubeLive = false,
                    isVimeo = false, isZoomNative = false, isYoutubePlayer = false;
            String preLiveMessage, postLiveMessage, classUrl, zoomMeetingId, zoomPassword, startDate, recordingId, playbackRecordingId, sdkKey, sdkSecret, chatToken, liveClassTitle, session;

            @Override
            protected String doInBackground(Void... voids) {

                if (Utility.isNetworkConnected(context)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("chatToken", "true");
                    try {

                        String url = "v1/courses/" + courseId + "/liveclasses/" + liveClassId + "/get";
                        if (showRecording) {
                            url = "courses/" + courseId + "/liveclassrecordings/" + liveClassId + "/get";
                        }
                        HttpResponse response = ApiClient.getAuthenticated(url, params, true);
                        if (response.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        }
                        if (response.getCode() == 200) {

                            JSONObject obj = new JSONObject(response.getBody());
                            JSONObject targetJsonObject = obj.getJSONObject("galridex:resource");

                            liveClassTitle = targetJsonObject.optString("galridex:title", "");
                            chatToken = obj.optString("chatToken", "");

                            // For a recording item its own ID is the recording and the owning
                            // class comes from the resource; both go into the recording page URL,
                            // which carries the URL-encoded session, user and organisation IDs.
                            if (showRecording) {
                                recordingId = liveClassId;
                                playbackRecordingId = targetJsonObject.optString("galridex:liveclassId", "");
                                showRecordingPage = true;
                                isStreamEnded = true;
                                preLiveMessage = "";
                                postLiveMessage = "";
                                classUrl = "https://" + sessionPrefs.getDomainName() + "/readerapi/" + "courses/" + courseId + "/liveclasses/" + playbackRecordingId + "/recordings/" + recordingId + "/index.html?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile";

                            } else {
                                isStreamEnded = targetJsonObject.optBoolean("galridex:streamEnded", false);
                                recordingId = targetJsonObject.optString("galridex:recordingId", "");
                                timeTillLive = obj.optLong("secondsTillLive", 0);
                                preLiveMessage = targetJsonObject.optString("galridex:preClassMessage", "");
                                postLiveMessage = targetJsonObject.optString("galridex:postClassMessage", "");
                                startDate = Utility.formatTimestamp(targetJsonObject.optLong("galridex:startTime", 0), "dd MMMM yyyy HH:mm");
                                isLiveStarted = targetJsonObject.optBoolean("galridex:isLive", false);

                                // Version 1 recordings switch to the second recording mode, using
                                // the recording ID and the in-progress flag, which defaults to
                                // true.
                                if (isStreamEnded && targetJsonObject.optBoolean("galridex:showRecording", true)) {

                                    if (!recordingId.isEmpty() && targetJsonObject.has("galridex:recordingVersion")) {
                                        int version = targetJsonObject.getInt("galridex:recordingVersion");
                                        if (version == 1) {
                                            showRecording2 = true;
                                            recordingInProgress = targetJsonObject.optBoolean("galridex:recordingUnderProgress", true);
                                            playbackRecordingId = targetJsonObject.optString("galridex:recordingId", "");
                                        }
                                    }
                                }

                                // The class type decides: youtubelive, zoom and the third, native
                                // type return at once with their own fields. Any other type takes
                                // the reply's url and, once the stream has ended with a recording,
                                // replaces it with the recording page URL. The zoom type sets
                                // isVimeo, which onPostExecute sends to the Zoom screen.
                                String type = targetJsonObject.optString("galridex:type", "");
                                if (type.equalsIgnoreCase("youtubelive")) {
                                    youtubeLive = true;
                                    String player = targetJsonObject.optString("galridex:player", "");
                                    if (player.equalsIgnoreCase("youtube")) {
                                        isYoutubePlayer = true;
                                    }
                                    classUrl = targetJsonObject.optString("galridex:link", "");
                                    return "true";
                                } else if (type.equalsIgnoreCase("zoom")) {
                                    isVimeo = true;
                                    classUrl = targetJsonObject.optString("galridex:zoomJoinUrl", "");
                                    zoomMeetingId = targetJsonObject.optString("galridex:zoomMeetingId", "");
                                    zoomPassword = targetJsonObject.optString("galridex:zoomPassword", "");
                                    return "true";
                                } else if (type.equalsIgnoreCase("spayeezoom")) {
                                    isZoomNative = true;
                                    session = obj.optString("jwtToken");
                                    sdkKey = obj.optString("sdkkey");
                                    sdkSecret = obj.optString("sdksecret");
                                    zoomMeetingId = targetJsonObject.optString("galridex:zoomMeetingId");
                                    zoomPassword = targetJsonObject.optString("galridex:zoomPassword");
                                    return "true";
                                } else {
                                    classUrl = obj.optString("url", "");
                                }

                                if (isStreamEnded && targetJsonObject.optBoolean("galridex:showRecording", true)) {
                                    if (!recordingId.isEmpty()) {
                                        showRecordingPage = true;
                                        classUrl = "https://" + sessionPrefs.getDomainName() + "/readerapi/" + "courses/" + courseId + "/liveclasses/" + liveClassId + "/recordings/" + recordingId + "/index.html?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                                    }
                                }
                            }
                            return "true";
                        } else {
                            return "false";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return "false";

                } else {
                    // Offline path: with no stored live-class JSON, or no recording_id for this
                    // class, the result is "no_internet".
                    String liveClassesRecords = sessionPrefs.getLiveClassDownloadJson();
                    if (liveClassesRecords.isEmpty()) {
                        return "no_internet";
                    }
                    try {
                        JSONObject object = new JSONObject(liveClassesRecords);
                        String key = courseId + "-" + liveClassId;
                        if (object.has(key)) {
                            JSONObject targetJsonObject = object.getJSONObject(key);
                            if (targetJsonObject.has("recording_id")) {
                                showRecording2 = true;
                                recordingInProgress = false;
                                isStreamEnded = true;
                                classUrl = "";
                                playbackRecordingId = targetJsonObject.getString("recording_id");
                                return "true";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "no_internet";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (!isAdded() || getActivity() == null) {
                    return;
                } else {
                    // A token mismatch shows the second-login message and finishes the host. On
                    // success YouTube live comes first and is tracked in analytics when enabled;
                    // otherwise second-mode recordings go to the live-class screen, zoom types to
                    // the Zoom screen and everything else to the live-class screen.
                    if (result.equals("Auth token do not match")) {
                        cancel(true);
                        Utility.showSecondLoginMessage(context);
                        getActivity().finish();
                    } else {

                        if (result.equals("false")) {
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        } else if (result.equals("no_internet")) {
                            Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        } else if (result.equals("true")) {
                            if (youtubeLive) {

                                if (appLevel.isAnalyticsEnabled()) {
                                    Analytics.with(context).track("live_class_attended",
                                            new Properties().putValue("courseId", courseId).putValue("courseName", courseName).putValue("liveClassId", liveClassId).putValue("liveClassName", liveClassTitle));
                                }
                                if (isYoutubePlayer) {
                                    try {
                                        Intent youtubeIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                        youtubeIntent.setData(Uri.parse(classUrl));
                                        // Targeting the app by package name means no chooser is
                                        // offered.
                                        youtubeIntent.setPackage("com.google.android.youtube");
                                        startActivity(youtubeIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // YouTube app is not installed, use the in-app player
                                        openYoutubeLive(classUrl, liveClassId, chatToken, liveClassTitle);
                                    }
                                } else {
                                    openYoutubeLive(classUrl, liveClassId, chatToken, liveClassTitle);
                                }

                            } else {
                                if (showRecording2) {
                                    openLiveClassActivity(isCompleted);
                                } else if (isVimeo || isZoomNative) {
                                    openZoomActivity(isCompleted);
                                } else {
                                    openLiveClassActivity(isCompleted);
                                }
                            }
                        }
                    }
                }
            }

            // Passes both the join URL and the native SDK values; for the non-native zoom type the
            // SDK key, secret and token fields are still null.
            void openZoomActivity(boolean isCompleted) {
                Intent intent = new Intent(context, ZoomLiveClassActivity.class);
                intent.putExtra("URL", classUrl);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseName);
                intent.putExtra("TIME_TO_LIVE", timeTillLive);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("ZOOM_MEETING_ID", zoomMeetingId);
                intent.putExtra("ZOOM_PASSWORD", zoomPassword);
                intent.putExtra("IS_ZOOM_NATIVE", isZoomNative);
                intent.putExtra("IS_LIVE", isLiveStarted);
                intent.putExtra("KEY", sdkKey);
                intent.putExtra("ZOOM_JWT_TOKEN", session);
                intent.putExtra("SECRET", sdkSecret);
                intent.putExtra("ITEM_ID", liveClassId);
                startActivity(intent);
            }

            // Also used offline for saved recordings, where classUrl is "" and RECORDING_ID alone
            // identifies the playback.
            void openLiveClassActivity(boolean isCompleted) {
                Intent intent = new Intent(context, LiveClassActivity.class);
                intent.putExtra("URL", classUrl);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseName);
                intent.putExtra("TIME_TO_LIVE", timeTillLive);
                intent.putExtra("IS_LIVE", isLiveStarted);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
                intent.putExtra("SHOW_RECORDING", showRecordingPage);
                intent.putExtra("SHOW_RECORDING2", showRecording2);
                intent.putExtra("IS_RECORDING_IN_PROGRESS", recordingInProgress);
                intent.putExtra("RECORDING_ID", playbackRecordingId);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("ITEM_ID", liveClassId);
                startActivity(intent);
            }

        }.execute(null, null, null);

    }

    /**
     * Only the first argument is parsed for a video ID; the second goes out as ITEM_ID and the
     * fourth as ITEM_TITLE. The live screen always gets IS_LIVE and IS_LIVE_CHAT true and
     * IS_COMPLETED false.
     */
    void openYoutubeLive(String id, String itemId1, String chatToken, String itemId) {
        String videoId = Utility.extractYoutubeId(id);
        Intent intent = new Intent(context, YtLiveActivity.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("ITEM_ID", itemId1);
        intent.putExtra("ITEM_TITLE", itemId);
        intent.putExtra("VIDEO_ID", videoId);
        intent.putExtra("IS_VIMEO", false);
        intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("IS_SAMPLE", isSample);
        intent.putExtra("ITEM_DESCRIPTION", "");
        intent.putExtra("ALLOW_WATER_MARK", allowVideoWatermark);
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
        intent.putExtra("CHAT_TOKEN", chatToken);
        intent.putExtra("IS_LIVE_CHAT", true);
        intent.putExtra("IS_LIVE", true);
        startActivity(intent);
    }

    /**
     * Decides what opening an assessment does from two requests. The meta request runs only for
     * special course types or controlled flow and supplies title, instructions and
     * allowedAttempts; otherwise allowedAttempts stays -1, instruction stays null and
     * showInstructions false. The isAttempted request supplies the attempt count.
     */
    private class AttemptCheckTask extends AsyncTask<Void, Void, Boolean> {

        CourseTocItem item;
        String index;
        String instruction, assessmentTitle;

        /**
         * -1 means no limit; a non-numeric allowedAttempts string throws inside the meta try and
         * keeps -1, though the title and instructions read before it stay set.
         */
        int attemptCount = 0, allowedAttempts = -1;
        boolean showInstructions = false;

        private AttemptCheckTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            HttpResponse response = new HttpResponse("", Utility.DEFAULT_VALUE);
            Map<String, String> params = new HashMap<>();
            if (Utility.isSpecialType(courseType) || isControlledFlow) {
                try {
                    response = ApiClient.getAuthenticated("assessments/" + item.getId() + "/meta", params, true);
                    JSONObject obj = new JSONObject(response.getBody());
                    JSONObject targetJsonObject = obj.getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                    assessmentTitle = targetJsonObject.getString("galridex:title");
                    instruction = targetJsonObject.optString("galridex:instruction", "");
                    showInstructions = targetJsonObject.optBoolean("galridex:showInstructions", true);

                    String attempts = targetJsonObject.optString("galridex:allowedAttempts", "");
                    if(!attempts.isEmpty()){
                        allowedAttempts = Integer.parseInt(attempts);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String apiUrl = "courses/" + courseId + "/assessments/" + item.getId() + "/isAttempted";
            try {
                response = ApiClient.getAuthenticated(apiUrl, params, true);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                response = new HttpResponse("", Utility.DEFAULT_VALUE);
            }
            // A 200 counts as success even when its body fails to parse, leaving the count at 0.
            if (response.getCode() == 200) {
                try {
                    JSONObject obj = new JSONObject(response.getBody());
                    if (obj.has("attempts")) {
                        attemptCount = obj.getInt("attempts");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }
            // A 500 from this endpoint counts as no attempts yet and proceeds like a success.
            // Any other failure makes onPostExecute show an error instead of deciding from an
            // attemptCount that stayed 0.
            if (response.getCode() == 500) {
                attemptCount = 0;
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Results arriving after detach or while the host finishes are dropped without hiding
            // the progress bar.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {

            } else {

                progressBar.setVisibility(View.GONE);
                if (!result) {
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Live tests skip the dialog: any earlier attempt opens the analytics screen,
                // otherwise the instructions.
                if (item.getType().equals("livetest")) {
                    if (attemptCount > 0) {
                        openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                    } else {
                        openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                    }
                } else {

                    String message = "", positiveTitle = "", negativeTitle = "";
                    DialogInterface.OnClickListener negativeListener = null, positiveListner = null;

                    // With no limit a first attempt goes straight to instructions; later ones ask,
                    // with Start test as the negative button and View report as the positive.
                    if (allowedAttempts == -1) {
                        //no limit
                        if (attemptCount == 0) {
                            openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                            return;
                        }
                        negativeTitle = appLevel.getLocalizedString(R.string.starttest, "starttest");
                        positiveTitle = appLevel.getLocalizedString(R.string.view_report, "view_report");
                        negativeListener = (dialog, id) -> {
                            dialog.dismiss();
                            openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                        };
                        positiveListner = (dialog, id) -> {
                            dialog.dismiss();
                            openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                        };
                    } else {
                        if (attemptCount == 0) {
                            openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                            return;
                        }

                        // With a positive limit the remaining count decides. Example: 3 allowed
                        // and 1 used leaves 2, so the dialog shows 2 remaining with Start test and
                        // View report; 2 allowed and 2 used leaves 0, so it shows the limit
                        // message with Cancel and View report.
                        if (allowedAttempts > 0) {
                            negativeTitle = appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel");
                            String startTitle = appLevel.getLocalizedString(R.string.starttest, "starttest");
                            positiveTitle = appLevel.getLocalizedString(R.string.view_report, "view_report");

                            int remainingAttempts = allowedAttempts - attemptCount;
                            if (allowedAttempts == remainingAttempts) {
                                message = appLevel.getLocalizedFormat(R.string.remaining_attempts_alert, "remaining_attempts_alert", remainingAttempts);
                                negativeListener = (dialog, id) -> {
                                    dialog.dismiss();
                                };
                                positiveListner = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                                };
                                positiveTitle = startTitle;
                            } else if (remainingAttempts > 0) {
                                message = appLevel.getLocalizedFormat(R.string.remaining_attempts_alert, "remaining_attempts_alert", remainingAttempts);
                                negativeListener = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                                };
                                positiveListner = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                                };
                                negativeTitle = startTitle;
                            } else {
                                message = appLevel.getLocalizedString(R.string.test_max_attempt_limit, "test_max_attempt_limit");
                                negativeListener = (dialog, id) -> {
                                    dialog.dismiss();
                                };
                                positiveListner = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                                };
                            }
                        } else {
                            // A limit of 0, or any negative value other than -1, behaves like no
                            // limit.
                            if (attemptCount > 0) {
                                negativeTitle = appLevel.getLocalizedString(R.string.starttest, "starttest");
                                positiveTitle = appLevel.getLocalizedString(R.string.view_report, "view_report");
                                negativeListener = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                                };
                                positiveListner = (dialog, id) -> {
                                    dialog.dismiss();
                                    openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                                };
                            } else {
                                openAssessmentInstructions(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, showInstructions);
                                return;
                            }
                        }
                    }
                    // message is still "" in the no-limit cases, so only the title and the two
                    // buttons show.
                    showAttemptDialog(message, negativeTitle, positiveTitle, negativeListener, positiveListner);
                }
            }
        }

        /**
         * The title is assessmentTitle, which is null when the meta request was skipped or failed.
         */
        void showAttemptDialog(String message, String negativeTitle, String positiveTitle, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListner) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            new AlertDialog.Builder(context)
                    .setTitle(assessmentTitle)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(negativeTitle, negativeListener)
                    .setPositiveButton(positiveTitle, positiveListner)
                    .show();
        }
    }

    /**
     * Cancels any running attempt check so a quick second open replaces the first; cancel(true)
     * keeps the old task's onPostExecute from running.
     */
    private void startAssessmentFlow(CourseTocItem item, String index) {
        if (assessmentTask != null) {
            assessmentTask.cancel(true);
        }
        assessmentTask = new AttemptCheckTask(item, index);
        assessmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Analytics only: records course_item_completion for a known item when analytics is enabled;
     * lock changes are handled by onItemRefresh.
     */
    @Override
    public void onItemAdvanced(String itemId) {

        if (tocParents == null) return;

        if (appLevel.isAnalyticsEnabled()) {
            CourseTocItem item = findItemById(itemId);
            if (item != null) {

                Analytics.with(context).track("course_item_completion",
                        new Properties().putValue("courseId", courseId).putValue("courseName", courseName)
                                .putValue("itemId", item.getId())
                                .putValue("itemName", item.getTitle()).putValue("contentType", item.getType()));
            }
        }
    }

    /**
     * Resets the item's status to NONE, then shows the low-memory alert.
     */
    @Override
    public void onInsufficientSpace(String itemId) {
        adapter.onDownloadStatusChanged(itemId, "NONE", 0);
        Utility.showAlert(context, appLevel.getLocalizedString(R.string.low_memory_title, "low_memory_title"), appLevel.getLocalizedString(R.string.low_memory_alert, "low_memory_alert"));
    }

    private void showNoPreviewMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(R.string.no_preview_msg, "no_preview_msg"), Toast.LENGTH_LONG).show();
    }

    private void showPrerequisiteMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(R.string.prerequisite_item_msg, "prerequisite_item_msg"), Toast.LENGTH_LONG).show();
    }

    private void showLockedItemMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(R.string.locked_item_msg, "locked_item_msg"), Toast.LENGTH_LONG).show();
    }

    /**
     * Same replace-the-previous rule as startAssessmentFlow, for the instruction-only task.
     */
    private void loadAssessmentInstructions(CourseTocItem item, String index) {
        if (instructionsTask != null) {
            instructionsTask.cancel(true);
        }
        instructionsTask = new AssessmentInstructionsTask(item, index);
        instructionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resolves a video or audio item in the background and starts the matching player. Item
     * preview treats the item as not downloaded. Downloaded upload videos and audio play from
     * local storage after an availability check; every other case asks the server, whose resource
     * type chooses between ExoPlayerActivity and the two YouTube screens.
     */
    private void openVideoItem(CourseTocItem item, String index) {
        String itemId = item.getId();

        String downloadStatus = item.getDownloadStatus();

        if (isItemPreview) {
            downloadStatus = "NONE";
        }
        String videoType = item.getVideoType();
        String type = item.getType();
        // downloadStatus may be reassigned above, so it can't be captured by the task; status is
        // the effectively final copy.
        String status = downloadStatus;

        new AsyncTask<Void, Void, String>() {

            String validFrom = "";
            String validTill = "";
            String url = "";
            String description = "";
            String videoMeta = "";
            boolean isHlsLink = false;
            boolean isLink = false;
            JSONArray captions = null;

            @Override
            protected String doInBackground(Void... voids) {

                // Downloaded items that are neither upload videos nor audio fall through to the
                // online path below.
                if (isCourseDownloaded || status.equalsIgnoreCase("DOWNLOADED")) {

                    if ((videoType != null && videoType.equals("upload")) || type.equals("audio")) {

                        // Online, the fresh resource JSON is written to <download
                        // dir>/<userId>/<courseId>/<itemId>.json before the availability check;
                        // any failure is swallowed and the local copy plays.
                        if (Utility.isNetworkConnected(context)) {

                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("apiVersion", "2");
                                HttpResponse response = ApiClient.getAuthenticated("courses/" + courseId + "/videos/" + itemId + "/get", params, true);
                                if (response.getCode() == 200) {

                                    JSONObject obj = new JSONObject(response.getBody());

                                    JSONObject targetJsonObject = obj.getJSONObject("galridex:resource");
                                    File file = new File(DownloadHelper.getDownloadDirectory(context) + "/" + appLevel.getUserId() + "/" + courseId, itemId + ".json");
                                    FileUtils.writeStringToFile(file, targetJsonObject.toString());

                                    if (targetJsonObject.has("galridex:availability") && targetJsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")
                                            && !targetJsonObject.optBoolean("galridex:isAvailable", true)) {
                                        validFrom = Utility.formatMillis(targetJsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                        validTill = Utility.formatMillis(targetJsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                        return "not_availabe";
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        } else {

                            // Offline, the stored video meta decides availability; unreadable meta
                            // is ignored and the item plays.
                            if (decryptManager == null) {
                                initDecryptManager();
                            }
                            try {
                                JSONObject obj = new JSONObject(decryptManager.getVideoMeta(itemId));
                                if (obj.has("galridex:availability") && obj.getString("galridex:availability").equalsIgnoreCase("timebased")
                                        && !obj.optBoolean("galridex:isAvailable", true)) {
                                    validFrom = Utility.formatMillis(obj.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    validTill = Utility.formatMillis(obj.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    return "not_availabe";
                                }
                            } catch (Exception ignored) {

                            }

                        }

                        if (type.equalsIgnoreCase("audio")) {
                            return type;
                        }
                        return "upload";
                    }
                }

                if (Utility.isNetworkConnected(context)) {

                    HttpResponse response = new HttpResponse("", Utility.DEFAULT_VALUE);
                    Map<String, String> params = new HashMap<>();
                    String result;

                    try {
                        // Samples use the preview endpoint without a token; full courses add
                        // apiVersion 2. result starts as "" after a request that didn't throw and
                        // "false" after an exception, and a non-200 code also gives "false".
                        if (isSample) {
                            response = ApiClient.get("preview/courses/" + courseId + "/videos/" + itemId + "/get", params);
                        } else {
                            params.put("apiVersion", "2");
                            response = ApiClient.getAuthenticated("courses/" + courseId + "/videos/" + itemId + "/get", params, true);
                        }
                        result = "";
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        result = "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = "false";
                    }
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }
                    if (response.getCode() == 200) {
                        try {

                            JSONObject obj = new JSONObject(response.getBody());

                            JSONObject targetJsonObject = obj.getJSONObject("galridex:resource");
                            if (targetJsonObject.has("galridex:availability") && targetJsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")
                                    && !targetJsonObject.optBoolean("galridex:isAvailable", true)) {
                                validFrom = Utility.formatMillis(targetJsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                validTill = Utility.formatMillis(targetJsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            }

                            // The watermark flag is stored first, then processing is checked:
                            // under-processing and failed-processing each return their own code
                            // before any type handling.
                            allowVideoWatermark = targetJsonObject.optBoolean("galridex:allowWatermark", true);

                            boolean underProcess = targetJsonObject.optBoolean("galridex:underProcess", false);
                            if (underProcess) {
                                return "underProcess";
                            }

                            boolean completed = targetJsonObject.optBoolean("galridex:completed", true);
                            if (!completed) {
                                return "not_completed";
                            }

                            description = targetJsonObject.optString("galridex:description", "");
                            // the media type is handed to onPostExecute, the playable link is kept in url
                            result = targetJsonObject.getString("galridex:type");


                            if (result.equalsIgnoreCase("upload")) {
                                if (targetJsonObject.has("captions")) {
                                    captions = targetJsonObject.getJSONArray("captions");
                                }
                            }

                            if (result.equalsIgnoreCase("upload") && targetJsonObject.has("galridex:uploadVideoOnlineLink")) {
                                url = targetJsonObject.getString("galridex:uploadVideoOnlineLink");
                            } else if (result.equalsIgnoreCase("embedCode")) {
                                url = targetJsonObject.getString("galridex:link");
                            } else if (result.equalsIgnoreCase("sproutvideo")) {
                                // This type either carries an encrypted JSON of renditions,
                                // decrypted into videoMeta, or a plain link kept in url.
                                if (targetJsonObject.has("galridex:videoFiles")) {
                                    CourseDecryptManager manager = new CourseDecryptManager();
                                    videoMeta = manager.decrypt(targetJsonObject.getString("galridex:videoFiles"));
                                } else {
                                    url = targetJsonObject.getString("galridex:sproutvideoLink");
                                }
                            } else if (result.equals("audio")) {
                                return "audio";
                            } else if (result.equals("vimeo")) {
                                // Vimeo prefers an encrypted HLS URL, played in ExoPlayerActivity.
                                // Otherwise the link is cut to its last path segment, so one
                                // ending in /videos/abc/ becomes abc, and that goes to the first
                                // YouTube screen as VIDEO_ID.
                                if (targetJsonObject.has("galridex:hlsUrl")) {
                                    CourseDecryptManager manager = new CourseDecryptManager();
                                    url = manager.decrypt(targetJsonObject.getString("galridex:hlsUrl"));
                                    isHlsLink = true;
                                } else {
                                    if (targetJsonObject.has("galridex:vimeoLink")) {
                                        url = targetJsonObject.getString("galridex:vimeoLink");
                                        char lastChar = url.charAt(url.length() - 1);
                                        if (lastChar == '/') {
                                            url = url.substring(0, url.length() - 1);
                                        }
                                        int slashIndex = url.lastIndexOf('/') + 1;
                                        url = url.substring(slashIndex);
                                        isHlsLink = false;
                                    }
                                }
                            } else if (result.equals("youtube")) {
                                // The link itself becomes the result, so onPostExecute recognises
                                // it by substring.
                                return new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:youtubeLink");
                            } else if (result.equals("link")) {
                                url = new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:link");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        result = "false";
                    }
                    return result;

                } else {
                    return "no_internet";
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAdded() || getActivity() == null) return;
                else {
                    // A token mismatch shows the second-login message and finishes the host; every
                    // other result is dispatched below.
                    if (result.equals("Auth token do not match")) {
                        cancel(true);
                        Utility.showSecondLoginMessage(context);
                        getActivity().finish();
                    } else if (result.equals("false")) {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("no_internet")) {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("underProcess")) {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    } else if (result.equals("not_completed")) {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    } else if (result.equals("not_availabe")) {
                        progressCard.setVisibility(View.GONE);
                        // content is not available for time being

                        String msg = appLevel.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", validFrom, validTill);

                        new AlertDialog.Builder(context)
                                .setMessage(msg)
                                .setCancelable(true)
                                .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, i) -> {
                                    dialog.dismiss();
                                })
                                .show();

                    } else if (result.equals("audio")) {
                        // Downloaded audio plays from the decrypt manager's URI; otherwise an HLS
                        // URL is built with the URL-encoded session, user and organisation IDs, or
                        // only the organisation ID for samples. IS_ITEM_DOWNLOADED follows the
                        // item's own status, not the course flag.
                        if (isCourseDownloaded || status.equalsIgnoreCase("DOWNLOADED")) {
                            if (decryptManager == null) {
                                initDecryptManager();
                            }
                            playVideo(decryptManager.getAudioUri(itemId), status.equalsIgnoreCase("DOWNLOADED"), true);
                        } else if (url.isEmpty()) {
                            String audioUrl = "";
                            if (isSample) {
                                audioUrl = "https://content.example/readerapi/v1/preview/courses/" + courseId + "/videos/" + itemId + "/index.m3u8?orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                            } else {
                                audioUrl = "https://content.example/readerapi/v1/courses/" + courseId + "/videos/" + itemId + "/index.m3u8?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                            }
                            playVideo(Uri.parse(audioUrl), false, true);
                        }
                    } else {

                        if (result.equals("sproutvideo")) {

                            // The 360p rendition is preferred; otherwise the key yielded first by
                            // keys() is played, and that key plus the whole rendition JSON go to
                            // the player.
                            if (!videoMeta.isEmpty()) {
                                try {
                                    JSONObject videoFiles = new JSONObject(videoMeta);
                                    Uri uri;
                                    String key = "360p";
                                    if (videoFiles.has("360p")) {
                                        uri = Uri.parse(videoFiles.getString("360p"));
                                    } else {
                                        Iterator<String> iterator = videoFiles.keys();
                                        key = iterator.next();
                                        uri = Uri.parse(videoFiles.getString(key));
                                    }
                                    playSproutVideo(key, uri, false, videoMeta);
                                } catch (JSONException ignored) {
                                }

                            } else if (!url.isEmpty()) {
                                openYouTubePlayer(url, result);
                            }

                        } else if (result.equals("embedCode")) {

                            openYouTubePlayer(url, result);

                        } else if (result.equals("vimeo")) {

                            if (!isHlsLink) {
                                openYouTubePlayer(url, result);
                            } else {
                                playVideo(Uri.parse(url), false, false);
                            }

                        } else if (result.equals("link")) {
                            isLink = true;
                            playVideo(Uri.parse(url), false, false);
                        } else if (result.equals("upload")) {

                            // Downloaded uploads play from local storage. Otherwise an empty
                            // online link builds the HLS stream from IDs, and a YouTube online
                            // link sends its extracted ID to the second YouTube screen.
                            boolean isDownloaded = isCourseDownloaded || status.equalsIgnoreCase("DOWNLOADED");
                            if (isDownloaded) {

                                if (decryptManager == null) {
                                    initDecryptManager();
                                }
                                playVideo(decryptManager.getVideoUri(itemId), status.equalsIgnoreCase("DOWNLOADED"), false);

                            } else if (url.isEmpty()) {

                                String streamingUrl = "";

                                if (isSample) {
                                    streamingUrl = "https://content.example/readerapi/v1/preview/courses/" + courseId + "/videos/" + itemId + "/index.m3u8?orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                                } else {
                                    streamingUrl = "https://content.example/readerapi/v1/courses/" + courseId + "/videos/" + itemId + "/index.m3u8?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile&os=android";
                                }
                                playVideo(Uri.parse(streamingUrl), false, false);

                            } else if (url.contains("youtube") || url.contains("youtu")) {

                                String videoId = Utility.extractYoutubeId(url);
                                openYouTubePlayer2(videoId, "youtube");
                            }
                        } else if (result.contains("youtube") || result.contains("youtu")) {
                            // a youtube item returns its link as the result
                            String videoId = Utility.extractYoutubeId(result);
                            openYouTubePlayer2(videoId, "youtube");
                        }
                    }

                    // Reached after every dispatched result, including errors and the token
                    // mismatch.
                    progressBar.setVisibility(View.GONE);
                }
            }

            // A null URI shows an error instead. Otherwise opens ExoPlayerActivity with the item's
            // seek position, duration and forced-completion flag, plus captions when the upload
            // reply had them; item preview finishes the host afterwards.
            void playVideo(Uri uri, boolean isDownloaded, boolean isAudio) {
                if (uri == null) {
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(context, ExoPlayerActivity.class);
                    intent.setData(uri);
                    intent.putExtra("FORCE_VIDEO_COMPLETION", item.isForceVideoCompletion());
                    intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                    intent.putExtra("INDEX", index);
                    intent.putExtra("IS_COMPLETED", item.isCompleted());
                    intent.putExtra("COURSE_ID", courseId);
                    intent.putExtra("COURSE_TYPE", courseType);
                    intent.putExtra("SEEK_TO", item.getVideoSeekPosition());
                    intent.putExtra("ITEM_TITLE", item.getTitle());
                    intent.putExtra("IS_SAMPLE", isSample);
                    intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                    intent.putExtra("ITEM_DESCRIPTION", description);
                    intent.putExtra("ALLOW_WATER_MARK", allowVideoWatermark);
                    intent.putExtra("ITEM_ID", itemId);
                    intent.putExtra("VIDEO_DURATION", item.getVideoDuration());
                    intent.putExtra("IS_ITEM_DOWNLOADED", isDownloaded);
                    intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
                    intent.putExtra("IS_AUDIO", isAudio);
                    intent.putExtra("IS_LINK", isLink);

                    if (captions != null) {
                        intent.putExtra("CAPTIONS", captions.toString());
                    }
                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                    if (isItemPreview) {
                        getActivity().finish();
                    }
                }
            }

            // Used for embed codes, Vimeo IDs and plain rendition links; url goes out unchanged as
            // VIDEO_ID.
            void openYouTubePlayer(String url, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIDEO_ID", url);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ITEM_DESCRIPTION", description);
                intent.putExtra("ALLOW_WATER_MARK", allowVideoWatermark);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                startActivity(intent);

                if (isItemPreview) {
                    getActivity().finish();
                }
            }

            // Like playVideo, but also sends the chosen KEY and the full rendition JSON as
            // VIDEO_FILES, and has no null check on the URI.
            void playSproutVideo(String key, Uri url, boolean isDownloaded, String videoJson) {

                Intent intent = new Intent(context, ExoPlayerActivity.class);
                intent.setData(url);
                intent.putExtra("FORCE_VIDEO_COMPLETION", item.isForceVideoCompletion());
                intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                intent.putExtra("INDEX", index);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("SEEK_TO", item.getVideoSeekPosition());
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                intent.putExtra("ITEM_DESCRIPTION", description);
                intent.putExtra("ALLOW_WATER_MARK", allowVideoWatermark);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIDEO_DURATION", item.getVideoDuration());
                intent.putExtra("IS_ITEM_DOWNLOADED", isDownloaded);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
                intent.putExtra("VIDEO_FILES", videoJson);
                intent.putExtra("KEY", key);

                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);

                if (isItemPreview) {
                    getActivity().finish();
                }
            }

            // Receives an already extracted YouTube ID, unlike openYouTubePlayer, which passes its
            // url through unchanged.
            void openYouTubePlayer2(String videoId, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity2.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIDEO_ID", videoId);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", isCourseDownloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ITEM_DESCRIPTION", description);
                intent.putExtra("ALLOW_WATER_MARK", allowVideoWatermark);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                startActivity(intent);

                if (isItemPreview) {
                    getActivity().finish();
                }
            }

        }.execute(null, null, null);
    }
}
