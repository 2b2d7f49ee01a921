/*
 * Shows the user's courses as RecyclerView rows and turns row clicks and overflow-menu picks into
 * CourseActionListener calls or local work. Each row shows a title, publisher, validity, a live
 * chip, and either a package count or a progress bar, plus an overflow icon whose menu depends on
 * the mode fixed by the constructor. Removing a course from the device and importing one from a
 * document tree each run as an AsyncTask: a background step makes server calls and touches files,
 * then a main-thread step updates stored preferences. Both tasks share one progress dialog field
 * and change the download status on the shared course entities, then redraw every row so bind
 * reflects the new status.
 */
package app.adapters;

import app.util.SessionManager;
import app.util.SupportConfig;
import app.util.Utility;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.fragments.MyCoursesFragment;
import androidx.documentfile.provider.DocumentFile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode is fixed for the adapter's lifetime: archive, unarchive, or neither, depending on which
 * constructor built it.
 */
public class MyCoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every position passed to these callbacks is the row position stored in the overflow icon's
     * tag when the row was last bound.
     */
    public interface CourseActionListener {
        void onRemoveItem(String courseId, int position);

        void onUnarchive(String courseId, int position);

        void onDownloadCertificate(String courseId, int position);

        void onCourseOpen(BookEntity book);

        void onImportRequested(BookEntity book);
    }

    /**
     * Stored as the caller's list reference, so status changes made through setDownloadStatus
     * change the caller's entities too.
     */
    private ArrayList<BookEntity> courses;

    /**
     * Shared by the remove and import tasks: onPreExecute creates it only when it is null, and
     * onPostExecute clears it only after dismissing a showing dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only when the four-argument constructor receives false; the three-argument constructor
     * leaves both mode flags false, which is the default list mode.
     */
    private boolean archiveMode = false;

    private boolean unarchiveMode = false;

    private final Context context;
    private final ApplicationLevel applicationLevel;
    private final SessionManager prefs;
    private final RequestManager imageLoader;
    private final CourseActionListener listener;
    /**
     * Text for the live chip; the default constructor uses the "live" string and the mode
     * constructor uses "live_now".
     */
    private final String liveLabel;

    /**
     * Read from the organisation option only by the three-argument constructor; the four-argument
     * constructor keeps this initial true.
     */
    private boolean archiveCourseSupport = true;

    /**
     * BCC support address shown in the download-limit alert; an empty organisation option falls
     * back to the configured default.
     */
    private String supportEmail;

    /**
     * Builds the default list mode, where neither archiveMode nor unarchiveMode is set.
     */
    public MyCoursesAdapter(CourseActionListener courseActionListener, Context context,
                            ArrayList<BookEntity> courses) {
        this.courses = courses;
        this.listener = courseActionListener;
        this.context = context;
        this.prefs = SessionManager.getInstance(context);
        this.imageLoader = Glide.with(context);
        this.applicationLevel = ApplicationLevel.getInstance();
        this.archiveCourseSupport = prefs.getOrganisationBoolean("archiveCourseSupport", true);
        this.supportEmail = prefs.getOrganisationOptionString("supportEmailBCC");
        // For example, an empty "supportEmailBCC" option gives SupportConfig.supportEmail, while
        // "help@x" is kept as it is.
        if (this.supportEmail.length() == 0) {
            this.supportEmail = SupportConfig.supportEmail;
        }
        this.liveLabel = applicationLevel.getLocalizedString(R.string.live, "live");
    }

    /**
     * Passing true gives the unarchive view of hidden courses and false gives the archive view;
     * exactly one flag ends up true.
     */
    public MyCoursesAdapter(CourseActionListener courseActionListener, Context context,
                            ArrayList<BookEntity> courses, boolean unarchiveMode) {
        this.courses = courses;
        this.listener = courseActionListener;
        this.context = context;
        if (unarchiveMode) {
            this.unarchiveMode = true;
        } else {
            this.archiveMode = true;
        }
        this.prefs = SessionManager.getInstance(context);
        this.imageLoader = Glide.with(context);
        this.applicationLevel = ApplicationLevel.getInstance();
        this.supportEmail = prefs.getOrganisationOptionString("supportEmailBCC");
        if (this.supportEmail.length() == 0) {
            this.supportEmail = SupportConfig.supportEmail;
        }
        this.liveLabel = applicationLevel.getLocalizedString(R.string.live_now, "live_now");
    }

    /**
     * Replaces the list reference and redraws all rows, because the new list may differ in both
     * size and content.
     */
    public void setCourses(ArrayList<BookEntity> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views; bind must run on every rebind because it resets each visibility,
     * drawable and listener from the item.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        TextView titleView;
        TextView authorView;
        TextView validityView;
        ImageView validityIcon;
        LinearLayoutCompat validityContainer;
        TextView genericText;
        private final Chip genericChip;
        ImageView archiveIcon;
        private final LinearProgressIndicator progressBar;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.course_item_title);
            authorView = itemView.findViewById(R.id.course_item_author);
            validityView = itemView.findViewById(R.id.txt_validity);
            validityContainer = itemView.findViewById(R.id.validity_container);
            genericText = itemView.findViewById(R.id.txt_generic);
            archiveIcon = itemView.findViewById(R.id.archive_course_icon);
            validityIcon = itemView.findViewById(R.id.validity_icon);
            genericChip = itemView.findViewById(R.id.generic_chip);
            thumbnailView = itemView.findViewById(R.id.course_item_thumbnail);
            progressBar = itemView.findViewById(R.id.course_progress_bar);
        }

        /**
         * The visibility blocks run in order and later ones override earlier ones for archiveIcon
         * and genericText. For example, in archive mode a non-certificate row first gets an
         * invisible icon, but if it is downloadable with status "remove" the download block makes
         * the icon visible again.
         */
        public void bind(BookEntity item, int position) {
            titleView.setText(item.getTitle());
            if (item.getPublisher().isEmpty()) {
                authorView.setVisibility(View.GONE);
            } else {
                authorView.setText("by " + item.getPublisher());
                authorView.setVisibility(View.VISIBLE);
            }
            validityView.setText(item.getSubject());
            // The subject text is set even when hidden; the container is shown only for a
            // non-empty subject with the show-validity flag on.
            if (item.getSubject().isEmpty() || !item.isShowValidity()) {
                validityContainer.setVisibility(View.GONE);
            } else {
                validityContainer.setVisibility(View.VISIBLE);
                validityIcon.setImageResource(R.drawable.ic_clock_outline);
            }

            if (archiveMode) {
                if (item.isCertificate()) {
                    archiveIcon.setVisibility(View.VISIBLE);
                } else {
                    archiveIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                archiveIcon.setVisibility(View.VISIBLE);
            }
            // showOverflowMenu reads this tag back as the position it reports to the listener.
            archiveIcon.setTag(position);

            // Runs after the validity block, so an expired item's clock icon is swapped for the
            // expired icon and the live chip is hidden whatever the live counts are.
            if (item.isExpired()) {
                validityIcon.setImageResource(R.drawable.ic_expired);
                genericChip.setVisibility(View.GONE);
            } else {
                // The live chip appears when either the live-test count or the live-class count is
                // positive, e.g. 0 tests and 2 classes.
                if (item.getLiveTestCount() > 0 || item.getLiveClassCount() > 0) {
                    genericChip.setText(liveLabel);
                    genericChip.setVisibility(View.VISIBLE);
                } else {
                    genericChip.setVisibility(View.GONE);
                }
                validityIcon.setImageResource(R.drawable.ic_clock_outline);
            }
            Utility.loadImage(thumbnailView, item.getThumbnailUrl());

            // Package rows show their course count (blank when it is 0 or less) with a package
            // icon instead of a progress bar; all other types show the progress bar.
            if (item.getCourseType().equalsIgnoreCase("package")) {
                if (item.getCoursesCountPackage() > 0) {
                    genericText.setText(String.valueOf(item.getCoursesCountPackage()));
                } else {
                    genericText.setText("");
                }
                genericText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_package_item, 0, 0, 0
                );
                genericText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(item.getCourseProgress());
                progressBar.setVisibility(View.VISIBLE);
                genericText.setVisibility(View.GONE);
            }

            // In unarchive mode the icon is hidden only when archiving is unsupported; there is no
            // download-status styling in this mode.
            if (unarchiveMode) {
                if (!archiveCourseSupport) {
                    archiveIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Non-downloadable types get no import or remove icon, so the genericText state
                // from the package block stays.
                if (Utility.isNonDownloadableCourse(item.getCourseType())) {
                    if (!archiveCourseSupport) {
                        archiveIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // "download"/"downloading": not on the device yet; "remove": stored on the device
                    if (item.getDonloadStatus().equalsIgnoreCase("download") || item.getDonloadStatus().equalsIgnoreCase("downloading")) {
                        genericText.setText("");
                        genericText.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_import_course, 0, 0, 0
                        );
                        genericText.setVisibility(View.VISIBLE);
                        // A row that is not yet on the device loses its menu icon when archiving
                        // is unsupported, while a "remove" row below always keeps it so the delete
                        // entry stays reachable. Any other status leaves genericText and the icon
                        // as the earlier blocks set them.
                        if (!archiveCourseSupport) {
                            archiveIcon.setVisibility(View.INVISIBLE);
                        }
                    } else if (item.getDonloadStatus().equalsIgnoreCase("remove")) {
                        genericText.setText("");
                        genericText.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_remove_course, 0, 0, 0
                        );
                        genericText.setVisibility(View.VISIBLE);
                        archiveIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Listeners are re-attached on every bind so the lambdas capture this row's current
            // item rather than an earlier one.
            itemView.setOnClickListener(v -> onItemClicked(item, v));
            archiveIcon.setOnClickListener(v -> showOverflowMenu(item, v));
        }

        /**
         * Only forwards the item; opening and any access checks are left to the listener.
         */
        private void onItemClicked(BookEntity item, View v) {
            listener.onCourseOpen(item);
        }

        /**
         * The reported position comes from the icon's tag, set at bind time, rather than from the
         * holder's current adapter position.
         */
        private void showOverflowMenu(BookEntity item, View v) {
            // The icon is disabled while the menu is built and enabled again right after show.
            archiveIcon.setEnabled(false);
            final int pos = (int) v.getTag();
            PopupMenu popupMenu = new PopupMenu(context, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            // Archive mode hides the archive entry and offers deletion only for a downloadable
            // course whose status is "remove"; the certificate entry follows the item's
            // certificate flag.
            if (archiveMode) {
                inflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setVisible(item.isCertificate());
                (popupMenu.getMenu().findItem(R.id.menu_remove_item)).setVisible(false);
                (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setTitle(applicationLevel.getLocalizedString(R.string.delete_course_label, "delete_course_label"));
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setTitle(applicationLevel.getLocalizedString(R.string.download_certificate, "download_certificate"));
                if (Utility.isNonDownloadableCourse(item.getCourseType())) {
                    (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setVisible(false);
                } else {
                    (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setVisible(item.getDonloadStatus().equalsIgnoreCase("remove"));
                }
            } else if (unarchiveMode) {
                // Unarchive mode reuses the remove-item entry as "unhide" and never offers
                // deletion from the device.
                inflater.inflate(R.menu.overflow_menu_unarchive, popupMenu.getMenu());
                (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setVisible(false);
                (popupMenu.getMenu().findItem(R.id.menu_remove_item)).setTitle(applicationLevel.getLocalizedString(R.string.unhide, "unhide"));
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setTitle(applicationLevel.getLocalizedString(R.string.download_certificate, "download_certificate"));
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setVisible(item.isCertificate());
            } else {
                // Default mode shows "add to archive" and shows delete only when the course is
                // downloadable and stored on the device (status "remove").
                inflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setVisible(item.isCertificate());
                (popupMenu.getMenu().findItem(R.id.menu_remove_item)).setTitle(applicationLevel.getLocalizedString(R.string.add_to_archive, "add_to_archive"));
                (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setTitle(applicationLevel.getLocalizedString(R.string.delete_course_label, "delete_course_label"));
                (popupMenu.getMenu().findItem(R.id.download_certificate)).setTitle(applicationLevel.getLocalizedString(R.string.download_certificate, "download_certificate"));
                if (Utility.isNonDownloadableCourse(item.getCourseType()) || !item.getDonloadStatus().equalsIgnoreCase("remove")) {
                    (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setVisible(false);
                } else {
                    (popupMenu.getMenu().findItem(R.id.menu_remove_course)).setVisible(true);
                    // The archive entry is hidden only on this delete-visible path; when delete is
                    // hidden, the archive entry stays whatever archiveCourseSupport says.
                    if (!archiveCourseSupport) {
                        (popupMenu.getMenu().findItem(R.id.menu_remove_item)).setVisible(false);
                    }
                }
            }
            popupMenu.show();
            archiveIcon.setEnabled(true);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The certificate entry is checked first. In unarchive mode any other entry
                    // means unhide. Otherwise the remove-item entry archives and anything else
                    // opens the delete confirmation.
                    if (menuItem.getItemId() == R.id.download_certificate) {
                        listener.onDownloadCertificate(item.getBookId(), pos);
                    } else {
                        if (unarchiveMode) {
                            listener.onUnarchive(item.getBookId(), pos);
                        } else {
                            if (menuItem.getItemId() == R.id.menu_remove_item) {
                                listener.onRemoveItem(item.getBookId(), pos);
                            } else {
                                confirmDeleteCourse(item);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows a non-cancelable confirmation; confirming only dismisses the dialog and hands the book
     * to the listener, so this method starts no import itself.
     */
    public void confirmImportFromSdcard(final BookEntity bookItem) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(
                applicationLevel.getLocalizedString(R.string.import_sdcard_course_msg, "import_sdcard_course_msg")
        ).setCancelable(false).setPositiveButton(
                applicationLevel.getLocalizedString(R.string.import_course, "import_course"),
                (dialog, which) -> onImportConfirmed(bookItem, dialog, which)
        ).setNegativeButton(
                applicationLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"),
                (dialog, which) -> onImportCancelled(dialog, which)
        );
        alertBuilder.show();
    }

    private void onImportConfirmed(BookEntity bookItem, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestImport(bookItem);
    }

    private static void onImportCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The course type is passed as the media state, so deleteLocalCourseFiles skips file deletion
     * only for a type equal to "sdcard", ignoring case.
     */
    private void onDeleteConfirmed(BookEntity item, DialogInterface dialog, int which) {
        removeCourseFromDevice(item.getBookId(), item.getCourseType());
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Deletion needs the server, so the confirmation is offered only while connected; offline the
     * user gets a long toast instead.
     */
    private void confirmDeleteCourse(final BookEntity item) {
        if (Utility.isNetworkConnected(context)) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            dBuilder.setTitle(applicationLevel.getLocalizedString(R.string.delete_course_label, "delete_course_label"))
                    .setMessage(applicationLevel.getLocalizedString(R.string.delete_course_alert, "delete_course_alert"))
                    .setCancelable(true)
                    .setNeutralButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> onDeleteConfirmed(item, dialog, which))
                    .setNegativeButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, which) -> onDeleteCancelled(dialog, which))
                    .show();
        } else {
            Toast.makeText(
                    context,
                    applicationLevel.getLocalizedString(R.string.delete_course_network_alert, "delete_course_network_alert"),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Updates only the first entity whose id matches, trims the status, and does nothing when no
     * id matches; callers must call notifyDataSetChanged themselves.
     */
    private void setDownloadStatus(String courseId, String status){
        int len = courses.size();
        for (int i = 0; i < len; i++) {
            if (courses.get(i).getBookId().equals(courseId)) {
                courses.get(i).setDonloadStatus(status.trim());
                break;
            }
        }
    }
    
    /**
     * Sets status "download", which bind draws with the import icon and which hides the delete
     * menu entry.
     */
    private void markAsDownloaded(String courseId) {
        setDownloadStatus(courseId, "download");
        notifyDataSetChanged();
    }

    /**
     * Sets status "remove", which bind draws with the remove icon and which enables the delete
     * menu entry; it also clears the fragment's static forceRefresh flag.
     */
    private void markAsRemoved(String courseId) {
        MyCoursesFragment.forceRefresh = false;
        setDownloadStatus(courseId, "remove");
        notifyDataSetChanged();
    }

    /**
     * Puts the row back to its not-on-device state after a failed import, deleting any local
     * course folder first unless the media state is "sdcard".
     */
    private void resetAfterImportFailure(String courseId, String externalMediaState) {
        deleteLocalCourseFiles(courseId, externalMediaState);
        MyCoursesFragment.forceRefresh = false;
        setDownloadStatus(courseId, "download");
        notifyDataSetChanged();
    }

    private void requestImport(BookEntity bookItem) {
        listener.onImportRequested(bookItem);
    }

    /**
     * The background step returns the server's downloadedCourses array as text on success, "false"
     * when the server refuses or local files can't be removed, and "" when the first call fails
     * while offline. onPostExecute treats both "false" and "" as errors.
     */
    private void removeCourseFromDevice(final String courseId, final String externalMediaState) {
        AsyncTask<Void, Void, String> removeTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String downloadedCourses = "";
                // If post throws, this placeholder response is the one whose status code is
                // checked below.
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> data = new HashMap<>();
                data.put("deviceId", Utility.getDeviceId(context));
                data.put("studentUserId", applicationLevel.getUserId());

                try {
                    httpResponse = ApiClient.post("/offline/courses/" + courseId + "/remove", data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The server is told first and local files are removed only after a 200. A 200
                // body without the array leaves the result "", which is reported as an error even
                // though the files may already be gone.
                if (httpResponse.getStatusCode() == 200) {
                    try {
                        JSONObject courses = new JSONObject(httpResponse.getBody());
                        downloadedCourses = courses.getJSONArray("downloadedCourses").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isLocalCourseRemoved(courseId, externalMediaState)) {
                        return downloadedCourses;
                    } else {
                        return "false";
                    }
                } else {
                    // One retry, made only when the device reports a network connection; offline
                    // goes straight to "".
                    if (Utility.isNetworkConnected(context)) {
                        try {
                            httpResponse = ApiClient.post("/offline/courses/" + courseId + "/remove", data);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (httpResponse.getStatusCode() == 200) {
                            try {
                                JSONObject courses = new JSONObject(httpResponse.getBody());
                                downloadedCourses = courses.getJSONArray("downloadedCourses").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isLocalCourseRemoved(courseId, externalMediaState)) {
                                return downloadedCourses;
                            } else {
                                return "false";
                            }
                        } else {
                            return "false";
                        }
                    } else {
                        return "";
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String toastMsg;
                // Clearing the field after dismissing lets the next task create a fresh dialog
                // with its own style and message.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // On success the id leaves the stored downloaded list, the returned array replaces
                // the stored count data, and the row's status becomes "download".
                if (result.equals("false") || result.length() <= 0) {
                    toastMsg = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                } else {
                    prefs.removeDownloadedCourseId(courseId);
                    prefs.setDownloadedCoursesIdCount(result);
                    markAsDownloaded(courseId);
                    toastMsg = applicationLevel.getLocalizedString(R.string.course_removed_from_device, "course_removed_from_device");
                }
                Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // An existing dialog is reused as it is, keeping its previous style and message; a
                // new one is a non-cancelable spinner.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.removing_course_from_device, "removing_course_from_device"));
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        };
        removeTask.execute(null, null, null);
    }

    /**
     * Gives the same result as deleteLocalCourseFiles: true for "sdcard", otherwise whether the
     * course folder was found and fully deleted.
     */
    private boolean isLocalCourseRemoved(final String courseId, final String externalMediaState) {
        boolean localCourseRemoved = false;
        if (externalMediaState.equalsIgnoreCase("sdcard")) {
            localCourseRemoved = true;
        } else {
            localCourseRemoved = deleteLocalCourseFiles(courseId, externalMediaState);
        }
        return localCourseRemoved;
    }

    /**
     * Returns true for "sdcard" without touching files. Otherwise the path is
     * downloadPath/userId/courseId, e.g. "/files/courses" with user "u1" and course "c9" gives
     * "/files/courses/u1/c9". The result is false when that directory is missing or can't be
     * fully deleted.
     */
    private boolean deleteLocalCourseFiles(String courseId, String externalMediaState) {
        if (externalMediaState.equalsIgnoreCase("sdcard")) {
            return true;
        } else {
            // An empty stored download path means no folder can be located, so the result is
            // false.
            String downloadPath = prefs.getDownloadPath("");
            if (downloadPath.length() > 0) {
                String path = downloadPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + courseId;
                File actualDir = new File(path);
                if (actualDir.exists()) {
                    return Utility.deleteDirectory(actualDir);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * The background step checks whether any file in the picked tree has a name containing the
     * course id; for id "c9", a file named "course_c9_v2" matches. Only then does it contact the
     * server; otherwise it returns "no_data".
     */
    private void importFromSdcard(final String courseId, final Uri path) {
        AsyncTask<Void, Integer, String> mTask = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                boolean doImport = false;

                // A null listing is treated the same as having no matching file.
                DocumentFile[] sdcardDocuments = DocumentFile
                        .fromTreeUri(context, path).listFiles();
                if (sdcardDocuments != null) {
                    for (DocumentFile dc : sdcardDocuments) {
                        if (dc.getName().contains(courseId)) {
                            doImport = true;
                            break;
                        }
                    }
                }

                if (doImport) {
                    return fetchDownloadedCourses(courseId);
                } else {
                    return "no_data";
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String titleMsg;
                String msg;

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                // There are three outcomes. "no_data" resets the row and reports a path error. A
                // non-empty result other than "false" records the course as downloaded and sets
                // status "remove". Anything else resets the row with a generic error, and the
                // early return avoids a second alert.
                if (result.equals("no_data")) {
                    resetAfterImportFailure(courseId, "sdcard");
                    titleMsg = applicationLevel.getLocalizedString(R.string.import_course_error, "import_course_error");
                    msg =  applicationLevel.getLocalizedString(R.string.import_path_error, "import_path_error");
                } else if (!result.equals("false") && result.length() > 0) {
                    prefs.addDownloadedCourseId(courseId);
                    prefs.setDownloadedCoursesIdCount(result);
                    markAsRemoved(courseId);
                    titleMsg = applicationLevel.getLocalizedString(R.string.import_successful, "import_successful");
                    msg = applicationLevel.getLocalizedString(R.string.course_import_success_msg, "course_import_success_msg");
                } else {
                    resetAfterImportFailure(courseId, "sdcard");
                    titleMsg = applicationLevel.getLocalizedString(R.string.import_course_error, "import_course_error");
                    msg = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    Utility.showAlert(context, titleMsg, msg);
                    return;
                }
                Utility.showAlert(context, titleMsg, msg);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A new dialog is a horizontal bar from 0 to 100 that starts at 0; as in the
                // remove task, an existing dialog is reused unchanged.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.processing, "processing"));
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        };
        mTask.execute(null, null, null);
    }

    // Returns the downloaded courses JSON, "false" on a failed request, or "" when offline.
    private String fetchDownloadedCourses(final String courseId) {
        // The same map is sent empty with the GET and then filled for the POST.
        HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
        Map<String, String> data = new HashMap<>();
        String downloadedCourses = "";

        try {
            httpResponse = ApiClient.get("courses/" + courseId + "/report/get", data);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a 200 report continues. The report is saved wrapped as {"course_id", "report"}, and
        // a report that fails to parse is not saved, but the POST still happens.
        if (httpResponse.getStatusCode() == 200) {
            try {
                JSONObject tempObj = new JSONObject();
                tempObj.put("course_id", courseId);
                tempObj.put("report", new JSONObject(httpResponse.getBody()));
                prefs.saveCourseReport(courseId, tempObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The device id and model register this device as holding the course; the reply's
            // downloadedCourses array becomes the result.
            data.put("deviceId", Utility.getDeviceId(context));
            data.put("model", applicationLevel.getDeviceModel());

            try {
                httpResponse = ApiClient.post("/offline/courses/" + courseId + "/downloaded", data);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject courses = new JSONObject(httpResponse.getBody());
                    downloadedCourses = courses.getJSONArray("downloadedCourses").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return downloadedCourses;
            } else {
                // A failed POST is retried once when connected, giving the array or "false";
                // offline gives "", which the import task also reports as an error.
                if (Utility.isNetworkConnected(context)) {
                    try {
                        httpResponse = ApiClient.post("/offline/courses/" + courseId + "/downloaded", data);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (httpResponse.getStatusCode() == 200) {
                        try {
                            JSONObject courses = new JSONObject(httpResponse.getBody());
                            downloadedCourses = courses.getJSONArray("downloadedCourses").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return downloadedCourses;
                    } else {
                        return "false";
                    }
                } else {
                    return "";
                }
            }

        } else {
            return "false";
        }
    }

    /**
     * The alert text is built from the organisation's per-course download limit and the support
     * address chosen in the constructor.
     */
    public void showDownloadError() {
        String msg = applicationLevel.getLocalizedFormat(
                R.string.course_not_downloadable_alert, "course_not_downloadable_alert",
                prefs.getOrganisationOptionString("downloadsPerCourse"), supportEmail
        );
        Utility.showAlert(context,
                applicationLevel.getLocalizedString(R.string.download_error, "download_error"),
                msg);
    }

    /**
     * Opens the first course with a matching id; an unknown id does nothing.
     */
    public void openCourse(String courseId) {
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).getBookId().equals(courseId)) {
                listener.onCourseOpen(courses.get(i));
                return;
            }
        }
    }

    /**
     * The order matters. The row is marked "downloading" and redrawn so it shows the import icon
     * during the task, and the tree path is saved under the "sdcard" tag before the task starts.
     * Because the import always uses the "sdcard" media state, its failure reset never deletes
     * files.
     */
    public void startImport(Uri path, final String courseId) {
        setDownloadStatus(courseId, "downloading");
        notifyDataSetChanged();
        prefs.saveImportPath(path.toString(), "sdcard");
        importFromSdcard(courseId, path);
    }

    /**
     * The limit comes from parsing the organisation option, so an empty or non-numeric value makes
     * Integer.parseInt throw NumberFormatException. With a limit of 2, a count of 1 allows the
     * download, while a count of 2 allows it only if this device is already one of the two.
     */
    public boolean canDownloadCourse(final String courseId) {

        int downloadsAllowed = Integer.parseInt(prefs.getOrganisationOptionString("downloadsPerCourse"));

        if (prefs.getDownloadedCourseDeviceCount(courseId) < downloadsAllowed) {
            return true;
        } else {
            if (prefs.isDownloadedOnDevice(courseId, Utility.getDeviceId(context))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The stored list is split on commas with surrounding whitespace, so "a1 , b2" gives "a1" and
     * "b2", and ids must match exactly. An empty stored list gives one empty entry, which matches
     * only an empty id.
     */
    public boolean isCourseAllowed(final String courseId) {
        String[] arr = prefs.getDownloadedCoursesIdList().split("\\s*,\\s*");
        return (Arrays.asList(arr).contains(courseId));
    }

    /**
     * A non-cancelable notice whose only button dismisses it.
     */
    public void showActivationAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(
                applicationLevel.getLocalizedString(
                        R.string.show_course_activation_alert_message, "show_course_activation_alert_message"
                )
        ).setCancelable(false).setPositiveButton(
                applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"),
                (dialog, which) -> onActivationOk(dialog, which)
        );
        alertBuilder.show();
    }

    private static void onActivationOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        if (courses != null) {
            return courses.size();
        } else {
            return -1;
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CourseViewHolder instances.
        CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
        BookEntity item = courses.get(position);
        courseViewHolder.bind(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_course_item_new, parent, false);
        return new CourseViewHolder(view);
    }
}
