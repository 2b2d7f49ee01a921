/*
 * Shows a user's library books as RecyclerView rows, each with a read button and a download
 * button, and drives the whole offline download lifecycle for them. A download is queued with the
 * platform DownloadManager, and its id, book id and book JSON are saved in preferences so a
 * restarted adapter can pick it up again through loadPendingDownload, refreshList or the broadcast
 * receivers. A finished download goes through onDownloadSuccess, then an AsyncTask that unzips the
 * file and reports it to the server, then onDownloadCompleted, which marks the row "Remove".
 * Removal runs the reverse path through removeBook. Download state is shared through static flags
 * on LibraryFragment, the pending record in preferences and the text on each row's download
 * button.
 */
package app.adapters;

import app.util.DebugLogger;
import app.util.DownloadHelper;
import app.util.SessionManager;
import app.util.SupportConfig;
import app.util.Utility;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import app.fragments.LibraryFragment;
import app.fragments.LibraryFragment2;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.storage.FileStore;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for one library tab of the host fragment. The tab title read from host decides paging,
 * list replacement and what happens to a row after its book is removed.
 */
public class LibraryBookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives a tap on a whole row. Taps on the read and download buttons are handled inside the
     * adapter.
     */
    public interface BookClickListener {
        void onBookClick(BookEntity bookEntity);
    }

    /**
     * Holds the list reference passed to the constructor or to setBooks, so changes made here are
     * seen by whoever else holds that same list.
     */
    private ArrayList<BookEntity> books;

    /**
     * Listens for DownloadManager completion broadcasts. It is created in registerReceivers and
     * must be released through unregisterReceivers.
     */
    private BroadcastReceiver downloadCompleteReceiver;

    /**
     * Listens for taps on download notifications. It is registered and unregistered together with
     * downloadCompleteReceiver.
     */
    private BroadcastReceiver downloadClickReceiver;


    /**
     * Static, so it is shared by every adapter instance. Once set by checkAndLoadMore, it stops
     * bind from asking for another page, and it makes setBooks skip refreshList.
     */
    public static boolean moreBooksRequested;
    
    private Context context;

    private RequestManager imageLoader;
    
    private SessionManager prefs;

    /**
     * Organisation feature that lets a fixed-layout book be read online even after its per-device
     * download limit is reached.
     */
    private boolean readOnlineOnApp=true;

    private ApplicationLevel appLevel;

    private final BookClickListener bookClickListener;

    /**
     * BCC support address from the organisation options. The constructor falls back to
     * SupportConfig when the option is empty, and the address is appended to device-limit alerts.
     */
    private String supportEmail = "";

    private DownloadManager downloadManager;

    /**
     * Owning fragment. It supplies tabTitle, paging through getSkip and loadBooks, the open*Book
     * readers and isAdded.
     */
    private LibraryFragment2 host;//Fragment

    /**
     * A single spinner dialog shared by the download-processing task and the remove task. Each
     * task creates it only when it is null and sets it back to null when it is dismissed.
     */
    ProgressDialog progressDialog;

    /**
     * Id of the book this adapter instance last queued. The completion receiver uses it to know
     * which row a finished download belongs to.
     */
    private String downloadingBookId;

    /**
     * Book id from the saved pending download record. It is empty when no record has been loaded
     * or after clearPendingDownload.
     */
    String pendingBookId = "";

    /**
     * DownloadManager id from the saved pending record. A value of -1 means no record is loaded,
     * and getDownloadStatus turns -1 into a status of -1.
     */
    long pendingDownloadId = -1;

    /**
     * JSON of the book being downloaded. It is saved with the pending record and later written
     * into the offline book list. An empty string means it still has to be looked up from books.
     */
    private String pendingBookJson = "";

    /**
     * Guards onDownloadSuccess against a second call for the same book. The value is set on the
     * first call and cleared by the second call or by the end of the processing task.
     */
    private String processingBookId= "";//use to stop calling onSuccess second time

    /**
     * Full request URL of the last queued download, including the session token as a query
     * parameter.
     */
    private String downloadUrl = "";

    /**
     * DownloadManager id queued by this adapter instance. While it is -1, both receivers rebuild
     * state from the saved pending record instead of from the broadcast's own id.
     */
    private long downloadId = -1;



    /**
     * Reads organisation options once, at construction. Changes to readOnlineOnApp or the support
     * address made after this are not seen until a new adapter is created.
     */
    public LibraryBookListAdapter(final Context inContext, final ArrayList<BookEntity> inBooks, LibraryFragment2 host, BookClickListener listener) {
        this.books = inBooks;
        this.context = inContext;
        this.host = host;
        this.bookClickListener = listener;
        prefs = SessionManager.getInstance(context);
        readOnlineOnApp = prefs.isOrgFeatureEnabled("readOnlineOnApp");
        supportEmail = prefs.getOrganisationOptionString("supportEmailBCC");
        if(supportEmail.length()==0){
            supportEmail = SupportConfig.supportEmail;
        }
        imageLoader = Glide.with(inContext);
        appLevel = ApplicationLevel.getInstance();
        downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public int getItemCount() {
        return this.books.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as the id, so ids are not stable across list changes.
        return i;
    }


    /*
        Appends the book json to the user's offline book list and saves it. Returns -1 on failure.
    */
    public long addBookJsonToDb(String book_json_object){

        DebugLogger.logError("MyBookListAdapter", "Within addBookJsonToDb ");
        JSONArray jsonArray;
        JSONObject jsonObject = new JSONObject();
        String data = "";
        // The offline list is stored per user as an object of the form {"data":[...]}. An empty
        // file starts a new array.
        data =  FileStore.readOfflineBooks(appLevel.getUserId(),context).trim();
        try {
            if(data!=null && data.length()>0){
                jsonArray = new JSONObject(data).getJSONArray("data");
            }else{
                jsonArray = new JSONArray();
            }
            JSONObject book_obj =new JSONObject(book_json_object);
            // Appends without checking for duplicates. addBookJsonToOfflineList checks for an
            // existing entry before calling this.
            jsonArray.put(book_obj);
            jsonObject.put("data", jsonArray);
            // Passes on the return value of FileStore. Callers treat a negative value as a failed
            // save and try once more.
            return FileStore.saveOfflineBooks(appLevel.getUserId(),context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too. A null list returns
     * without notifying the view.
     */
    public void clearBooks(){
         if(books!=null){
             books.clear();
         }else{
             return;
         }
         notifyDataSetChanged();
    }

    /**
     * Loads the pending download record from preferences into the three pending* fields. The
     * record holds the download id as a string, which is parsed back to a long. If the JSON cannot
     * be parsed, the fields keep their earlier values. An empty record also clears the static
     * downloading flag.
     */
    private void loadPendingDownload(){

        String pending_download_json = prefs.getPendingDownloadId();
        JSONObject json_obj;
        if(pending_download_json.length() > 0){
            try {
                json_obj = new JSONObject(pending_download_json);
                pendingDownloadId = Long.parseLong(json_obj.getString("download_id"));
                pendingBookId = json_obj.getString("book_id_exist");
                pendingBookJson = json_obj.getString("book_json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            LibraryFragment.downloadingFlag  = false;
        }
    }

    /**
     * Decides whether a new download must be refused. A set static flag answers at once. Otherwise
     * a stale pending download is cleaned up: one that failed, or one still running or pending
     * whose reason is one of the four errors listed in getDownloadErrorReason, has its files
     * deleted and its record cleared. This cleanup only ever clears the flag, so the result is
     * whatever the flag holds after it runs.
     */
    private boolean isDownloadInProgress(){

        if(LibraryFragment.downloadingFlag==true)
            return LibraryFragment.downloadingFlag;


        // The record is read from preferences only when nothing is held in memory, so one read is
        // enough across repeated clicks.
        if(pendingDownloadId == -1 || pendingBookId.equals("")){
            loadPendingDownload();
        }

        if(pendingDownloadId > 0 && pendingBookId.length() > 0){
            int download_status = getDownloadStatus(pendingDownloadId);
            if( download_status== DownloadManager.STATUS_FAILED || ((download_status == DownloadManager.STATUS_RUNNING || download_status == DownloadManager.STATUS_PENDING) && getDownloadErrorReason(pendingDownloadId).equals("error") )){
                LibraryFragment.downloadingFlag = false;
                deleteBookFiles(pendingBookId);
                prefs.setPendingDownloadId("");
                pendingDownloadId = -1;
                pendingBookId = "";
            }
        }
        return LibraryFragment.downloadingFlag;
    }

    /**
     * Tests whether the book id text appears anywhere in the raw stored offline list. No JSON is
     * parsed.
     */
    private boolean isBookInOfflineList(String book_id){
        String download = FileStore.readOfflineBooks(appLevel.getUserId(),context);
        download = download.trim();
        if(download.length() > 0 && download.contains(book_id)){
            return true;
        }else{
            return false;
        }
    }

    /*
        checking List's last item so to fetch and load new data on scroll
    */
    private boolean isLastItem(int i){
        // For example, with 12 books only position 11 counts as the last item.
        if((books.size() - 1) == i)
            return true;
        else
            return false;
    }

    /*
        ViewHolder that holds link to row layout widgets
    */
    private class BookViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView thumbnailView;
        TextView authorView;
        Button readButton;
        Button downloadButton;

        BookViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.library_book_title);
            thumbnailView = (ImageView) v.findViewById(R.id.library_book_thumbnail);
            authorView = (TextView) v.findViewById(R.id.library_book_author);
            readButton = v.findViewById(R.id.library_button_read);
            downloadButton =v.findViewById(R.id.library_button_download);
        }

        /**
         * Fills one row and wires its click handlers. The button text doubles as the download
         * state, taking the values "Download", "Downloading" or "Remove", which is why the click
         * handler branches on getText.
         */
        public void bind(final BookEntity book, int position, final BookClickListener listener) {

            // Only the "All eBooks" tab is paged. Binding its last row asks for the next page
            // once.
            if(host.tabTitle.equalsIgnoreCase("All eBooks")){//for load more handling
                if (isLastItem(position) && !LibraryBookListAdapter.moreBooksRequested) {
                    checkAndLoadMore();
                }
            }

            titleView.setText(book.getTitle());
            // Shows the placeholder first so a recycled row never shows the previous book's cover
            // while Glide loads the new one.
            thumbnailView.setImageResource(R.drawable.book_background);
            if(book.getAuthor()!=null && !book.getAuthor().equals("{}")  && book.getAuthor().length()>0)
                authorView.setText(book.getAuthor());
            // The position is stored on both buttons so each click handler reads the row's
            // position at the time of the click.
            readButton.setTag(position);
            downloadButton.setTag(position);
            downloadButton.setText(book.getDonloadStatus());//book download status update
            // "Remove" means the book is on the device. That button is drawn slightly dimmed.
            if(book.getDonloadStatus().equals("Remove"))//for download button
                downloadButton.setAlpha(0.75f);
            else
                downloadButton.setAlpha(0.99f);

            // Fixed-layout and PDF books show a read button only once they are downloaded.
            // Reflowable books can always be opened, either offline or online.
            if(book.getBookType().equalsIgnoreCase("fixed") || book.getBookType().equalsIgnoreCase("pdf")) {
                if( !book.getDonloadStatus().equals("Remove") ) {
                    readButton.setVisibility(View.GONE);
                }else{
                    readButton.setVisibility(View.VISIBLE);
                }
            }else{
                readButton.setVisibility(View.VISIBLE);
            }
            // Falls back to the placeholder drawable if the thumbnail URL fails to load.
            imageLoader.load(book.getThumbnailUrl())
                    .error(R.drawable.book_background)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBookClick(book);
                }
            });

            readButton.setOnClickListener(view -> {
                Integer taggedPosition = (Integer) view.getTag();
                    // Positions outside the list are ignored, which covers a row whose tag no
                    // longer fits a list that has since shrunk.
                    if (taggedPosition >= 0 && taggedPosition < books.size()) {
                        if(books.get(taggedPosition).getBookType().equalsIgnoreCase("fixed")){ // Fixed book
                            if(isBookDownloadedOnDevice(books.get(taggedPosition).getBookIdExist())){
                                host.openFixedBook(books.get(taggedPosition),true);
                            }else{
                                // A fixed book that is not downloaded opens online if the device
                                // limit still allows it or the organisation allows reading online.
                                // Either way a network connection is needed.
                                if(canDownloadBook(books.get(taggedPosition).getBookIdExist()) || readOnlineOnApp){
                                    if(Utility.isNetworkConnected(context)){
                                        host.openFixedBook(books.get(taggedPosition),false);
                                    }else{
                                        Utility.showAlert(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                                    }
                                }else{
                                    Utility.showAlert(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: "+supportEmail);
                                }
                            }
                        }else if(books.get(taggedPosition).getBookType().equalsIgnoreCase("pdf")){ // PDF Book
                            if(isBookDownloadedOnDevice(books.get(taggedPosition).getBookIdExist())){
                                host.openPdfBook(books.get(taggedPosition));
                            }else{
                                // A PDF that is not downloaded is never opened online. The user
                                // only gets the device-limit alert, and if the limit allows a
                                // download, the tap does nothing.
                                if(!(canDownloadBook(books.get(taggedPosition).getBookIdExist()))){
                                    Utility.showAlert(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: "+supportEmail);
                                }
                            }
                        }else{ // Reflow Book
                            if(isBookDownloadedOnDevice(books.get(taggedPosition).getBookIdExist())){
                                DebugLogger.logError("Reflowreader", "Read Reflow book offline");
                                host.openReflowBook(books.get(taggedPosition),true);
                            }else{
                                if(Utility.isNetworkConnected(context)) {
                                    DebugLogger.logError("Reflowreader", "Read Reflow book onLine");
                                    host.openReflowBook(books.get(taggedPosition), false);
                                }else{
                                    Utility.showAlert(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                                }
                            }
                        }
                    }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer position = (Integer) view.getTag();
                    // Only one download may run at a time across all tabs, because the check goes
                    // through the shared static flag.
                    if(isDownloadInProgress() == true){
                        Toast.makeText(context,context.getString(R.string.download_in_progress_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (downloadButton.getText().equals("Download")) {

                        // The alert parses the downloadsPerBook option again to show the limit,
                        // for example "on 2 device only".
                        if(!canDownloadBook(books.get(position).getBookIdExist())){
                            String alert = " You have exceeded device limit for this book. You can download this book on "+Integer.parseInt(prefs.getOrganisationOptionString("downloadsPerBook"))+" device only."+ " If you have any doubt, write to us on: "+supportEmail;
                            Utility.showAlert(context, "Download failed", alert);
                            return;
                        }
                        if(Utility.isNetworkConnected(context)){
                            downloadButton.setPressed(true);
                            // Sets the button text and the entity status right away, so the row
                            // keeps showing "Downloading" if it is rebound before the download
                            // finishes.
                            downloadButton.setText("Downloading");
                            books.get(position).setDonloadStatus("Downloading");
                            DebugLogger.logError("MyBookListAdapter","onDownLoadButtonclicked");
                            onDownloadStart(books.get(position));
                        }else {
                            Toast.makeText(context,"No internet connection.", Toast.LENGTH_LONG).show();
                        }
                    } else if (downloadButton.getText().equals("Remove")) {
                        // Removal needs the network because removeBook first tells the server
                        // about it and deletes local data only after a 200 reply.
                        if (Utility.isNetworkConnected(context)) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Delete Book")
                                    .setMessage("Do you really want to remove this eBook from this device ?")
                                    .setCancelable(true)
                                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses the position captured when the dialog opened.
                                            // The size check only guards against an empty list.
                                            if (books != null && books.size() > 0)
                                                removeBook(books.get(position).getBookIdExist());
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            Toast.makeText(context,"No internet connection. You need internet connection to remove book from the device.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Allows a download when fewer devices than the organisation limit hold the book, or when this
     * install is already one of them. For example, with a limit of 2: a count of 1 gives true; a
     * count of 2 gives true only if this install id is listed for the book, and false otherwise.
     */
    private boolean canDownloadBook(String book_id){
        int book_download_per_device;
        book_download_per_device = Integer.parseInt(prefs.getOrganisationOptionString("downloadsPerBook"));
        if ((prefs.getDownloadedBookDeviceCount(book_id)) < book_download_per_device) {
            return true;
        } else {
            if (prefs.isBookDownloadedOnDevice(book_id, Utility.getInstallId(context))) {
                return true;
            } else {
               return false;
            }
        }
    }

    /**
     * Linear search of the current list. A book that is not in this list counts as not a PDF, so
     * it would be unzipped.
     */
    private boolean isPdfBook(String book_id){
        for (BookEntity book: books) {
            if(book.getBookIdExist().equals(book_id) && book.getBookType().equalsIgnoreCase("pdf"))
                return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.library_book_list_row_view, parent, false);
        return new BookViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only BookViewHolder is ever created, so the cast holds.
        BookViewHolder cvh = (BookViewHolder) holder;
        cvh.bind(books.get(position), position, bookClickListener);
    }

    /*
        Asks the host to load the next page once the list holds at least the current skip plus one page.
     */
    private void checkAndLoadMore(){
        // Pages are 12 books long. A new page is requested only when the list already holds skip
        // plus 12 books, which means the last page came back full. For example, with skip 24, a
        // list of 36 books requests more, but a list of 30 shows the last page was short.
        int current = host.getSkip()+12;
        if(books.size()<current)
            return;

        // Setting the flag before the request stops the next bind of the last row from starting a
        // second request.
        moreBooksRequested = true;
        host.loadBooks(true);
    }

    /*
       Local file path of a finished download, or "" if it is unknown.
     */
    public String getDownloadedFilePath(long downloadId) {
        if (downloadId==-1){
            return "";
        }

        String filePath = "";
        Cursor c = null;
        // Reads the local URI column of the single row for this id and returns only its path part.
        // It returns "" if DownloadManager no longer has a row for this id.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                filePath = uri.getPath();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return filePath;
    }

    /**
     * Rebuilds state from the saved pending record when a broadcast arrives and this adapter did
     * not queue the download itself. Unlike refreshList, a failure here only resets the row text;
     * it does not delete files or the offline entry.
     */
    private void  refreshDownloadStatus(){
        DebugLogger.logError("MyBookListAdapter","within refreshList2");
        loadPendingDownload();
        int download_status = getDownloadStatus(pendingDownloadId);
        // A successful download goes through onDownloadSuccess to unzip and report it, as in
        // refreshList. A download that ended either way clears the flag that blocks new downloads.
        if (download_status == DownloadManager.STATUS_SUCCESSFUL) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList2 STATUS_SUCCESSFUL & starting onDownloadSuccess(), pendingBookId"+pendingBookId);
            LibraryFragment.downloadingFlag = false;
            onDownloadSuccess(pendingBookId, getDownloadedFilePath(pendingDownloadId));
            // The record is cleared after onDownloadSuccess has started, so the processing task
            // still runs if the app stops now, but a later refresh will not process the book
            // again.
            prefs.setPendingDownloadId("");
            return;
        }else if (download_status == DownloadManager.STATUS_FAILED) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList2 STATUS_FAILED "+host.tabTitle);
            LibraryFragment.downloadingFlag = false;
            updateBookStatusInList(pendingBookId, "Download");
            prefs.setPendingDownloadId("");
        }else if (download_status == DownloadManager.STATUS_RUNNING || download_status == DownloadManager.STATUS_PENDING ) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList2 STATUS_RUNNING || STATUS_PENDING "+host.tabTitle);
            LibraryFragment.downloadingFlag = true;
            updateBookStatusInList(pendingBookId, "Downloading");
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first row with this id.
     */
    private void removeBookFromList(String book_id){

        for(int i=0;i<books.size();i++){
            if(books.get(i).getBookIdExist().equals(book_id)){
                books.remove(i);
                break;
            }
        }
    }

    /*
        Updates the list after a book has been removed from the device, depending on the active tab.
     */
    private void updateTabsAfterRemoval(String book_id){
        DebugLogger.logError("MyBookListAdapter", "Within onCheckIncompleted "+host.tabTitle);
        // The tab decides the change: the "Downloaded" tab drops the row, and the other two tabs
        // reset its button to "Download". Each tab also sets static flags on LibraryFragment.
        if(host.tabTitle.equals("Downloaded")){
            LibraryFragment.allBookFlag = true;
            removeBookFromList(book_id);
        }else if(host.tabTitle.equals("Recent")){
            LibraryFragment.downloadBookFlag = true;
            LibraryFragment.allBookFlag = true;
            updateBookStatusInList(book_id, "Download");
        }else if(host.tabTitle.equals("All eBooks")){
            LibraryFragment.downloadBookFlag = true;
            updateBookStatusInList(book_id, "Download");
        }
        clearPendingDownload();
        notifyDataSetChanged();
        // The empty state is shown only for the "Downloaded" tab, and only after the list is
        // notified.
        if(host.tabTitle.equals("Downloaded") && books.size() == 0){
            host.showEmptyState();
        }
    }

    /*
        Sets the download status shown for the book with the given id.
     */
    private void updateBookStatusInList(String book_id, String status){

        DebugLogger.logError("MyBookListAdapter", "Within updateBookDownloadStatusInListItem"+status);

        for (BookEntity book : books) {
            if(book.getBookIdExist().equals(book_id)) {
                book.setDonloadStatus(status.trim());
                break;
            }
        }
    }

    /**
     * The preference holds a comma-separated id list. Spaces around commas are dropped by the
     * split regex, so "a, b ,c" becomes [a, b, c], and the id must match one element exactly.
     */
    public boolean isBookDownloadedOnDevice(String newBookId){

        boolean bookFound = false;
        List<String> downloadedbooks = new ArrayList<String>();
        DebugLogger.logError("Reflowreader prefs.getDownloadedBookList()", prefs.getDownloadedBooksIdList());
        downloadedbooks = Arrays.asList(prefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
        if(downloadedbooks.contains(newBookId))
            bookFound = true;
        return bookFound;
    }

    /**
     * Returns a DownloadManager STATUS_* constant, -1 when no id is known, or 0 when
     * DownloadManager has no row for the id. None of the callers' branches match -1 or 0, so those
     * cases leave state as it is.
     */
    public int getDownloadStatus(long downloadId) {
        
        if (downloadId==-1) {
            return -1;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        int downloadStatus = 0;
        Cursor c = null;

        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloadStatus;
    }

    /**
     * Returns "error" for the four reason codes listed, after logging the code's name. It returns
     * "" for any other reason or when there is no row. isDownloadInProgress uses "error" to treat
     * a running or pending download as failed.
     */
    private String getDownloadErrorReason(long download_id){
        DownloadManager.Query ImageDownloadQuery = new DownloadManager.Query().setFilterById(download_id);
        String str_err_msg = "";

        Cursor cursor = null;
        cursor = downloadManager.query(ImageDownloadQuery);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);//get reason index
            switch (cursor.getInt(columnIndex)) {

                case DownloadManager.ERROR_FILE_ALREADY_EXISTS: {
                    str_err_msg = "ERROR_FILE_ALREADY_EXISTS";
                    break;
                }
                case DownloadManager.ERROR_CANNOT_RESUME: {
                    str_err_msg = "ERROR_CANNOT_RESUME";
                    break;
                }
                case DownloadManager.ERROR_DEVICE_NOT_FOUND: {
                    str_err_msg = "ERROR_DEVICE_NOT_FOUND";
                    break;
                }
                case DownloadManager.ERROR_INSUFFICIENT_SPACE: {
                    str_err_msg = "ERROR_INSUFFICIENT_SPACE";
                    break;
                }
                default:
                    return "";
            }
            DebugLogger.logScreen("DOWNLOAD_ERROR", str_err_msg);
            str_err_msg = "error";
        }
        return str_err_msg;
    }


    /**
     * Sets the static allBookFlag on LibraryFragment before the network check, so it is set even
     * when no download starts.
     */
    public void onDownloadStart(final BookEntity book) {
        LibraryFragment.allBookFlag = true;
        if (Utility.isNetworkConnected(context)) {
            // Stores the book JSON before startDownload so savePendingDownload writes it into the
            // pending record and does not look it up from the list.
            pendingBookJson = book.getBookJsonObject();
            DebugLogger.logError("MyBookListAdapter","onDownLoadStart");
            startDownload(book);
        }else{
            Toast.makeText(context,"No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /*
        Registers the receivers for download notification clicks and download completion.
    */

    public void registerReceivers(){
        IntentFilter downloadClickFilter= new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadClickReceiver= new BroadcastReceiver(){
            public void onReceive(Context ctx, Intent intent) {
                // The clicked download ids are read but not used. The refresh only runs when this
                // instance has not queued a download.
                intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                if(LibraryBookListAdapter.this.downloadId==-1){
                    LibraryBookListAdapter.this.refreshDownloadStatus();
                }
            }
        };
        context.registerReceiver(downloadClickReceiver,downloadClickFilter);

        IntentFilter downloadCompleteFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompleteReceiver=new BroadcastReceiver(){
            public void onReceive(Context ctx, Intent intent) {
                long downloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);

                // With no download of its own, the adapter acts on any completion broadcast by
                // reading the saved pending record.
                if(LibraryBookListAdapter.this.downloadId==-1){
                    DebugLogger.logError("MyBookListAdapter", "within mDownloadCompleteReciever -1"+host.tabTitle);
                    LibraryFragment.downloadBookFlag = true;
                    refreshDownloadStatus();
                    return;
                }

                // Completions of other downloads are ignored once this instance has queued its
                // own.
                if(LibraryBookListAdapter.this.downloadId == downloadId){
                    DebugLogger.logError("MyBookListAdapter", "within mDownloadCompleteReciever"+host.tabTitle);
                    LibraryFragment.downloadingFlag = false;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = LibraryBookListAdapter.this.downloadManager.query(query);
                    c.moveToFirst();
                    // DownloadManager has no row for the id, for example when the user cancelled
                    // it. The row is reset to "Download" and the record is cleared.
                    if (c.getCount() == 0) {
                        LibraryBookListAdapter.this.downloadManager.remove(LibraryBookListAdapter.this.downloadId);
                        LibraryBookListAdapter.this.updateBookStatusInList(LibraryBookListAdapter.this.downloadingBookId, "Download");
                        prefs.setPendingDownloadId("" );
                        LibraryBookListAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String filePath = null;
                    String local_uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Prefers the local URI. The local filename column is read only on API levels
                    // below N, because the platform stops providing that column from N on.
                    if(local_uri != null){
                        filePath = Uri.parse(local_uri).getPath();
                    }else{
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                            filePath = c.getString(
                                    c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                    }
                    // Without a file path the download cannot be processed, so it is handled as a
                    // failure.
                    if(filePath == null){
                        LibraryBookListAdapter.this.onDownloadFailed(LibraryBookListAdapter.this.downloadingBookId);
                        prefs.setPendingDownloadId("");
                        c.close();
                        return;
                    }
                    // A status other than successful or failed leaves the record and the row
                    // unchanged.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        DebugLogger.logError("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_SUCCESSFUL"+host.tabTitle);
                        LibraryBookListAdapter.this.onDownloadSuccess(LibraryBookListAdapter.this.downloadingBookId, filePath);
                        prefs.setPendingDownloadId("");
                    }else if (status == DownloadManager.STATUS_FAILED) {
                        DebugLogger.logError("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_FAILED"+host.tabTitle);
                        LibraryBookListAdapter.this.onDownloadFailed(LibraryBookListAdapter.this.downloadingBookId);
                        prefs.setPendingDownloadId("");
                    }
                    c.close();
                }
            }
        };
        context.registerReceiver(downloadCompleteReceiver,downloadCompleteFilter);
    }

    /*
        Enqueues the book file with the download manager and saves it as the pending download.
    */
    private void startDownload(BookEntity book){
        this.downloadingBookId = book.getBookIdExist();
        // Only the organisation, user and session values are URL-encoded. The book id and install
        // id are appended as they are.
        downloadUrl = new StringBuilder().append("https://reader-server.example/readerapi/v3/offline/book/").append(downloadingBookId).append("/download?").append("deviceId=").append(Utility.getInstallId(context)).append("&").append("orgId=").append(URLEncoder.encode(appLevel.getOrganisationId())).append("&").append("userId=").append(URLEncoder.encode(appLevel.getUserId())).append("&").append("authToken=").append(URLEncoder.encode(appLevel.getSessionId())).toString();
        android.net.Uri uri = android.net.Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("").setTitle(book.getTitle());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(1);
        request.setVisibleInDownloadsUi(false);
        File file = new File(Environment.DIRECTORY_DOWNLOADS+"/"+appLevel.getUserId().trim()+"/"+downloadingBookId+".spk");
        if(file.exists())
            file.delete();

        request.setDestinationInExternalFilesDir(context,Environment.DIRECTORY_DOWNLOADS+"/"+appLevel.getUserId().trim(),downloadingBookId+".spk");
        // The returned id is kept both in the field and in the persisted record, so completion can
        // be matched in this instance or after a restart.
        downloadId = downloadManager.enqueue(request);
        // Sets the shared flag that isDownloadInProgress checks to block a second download.
        LibraryFragment.downloadingFlag = true;
        DebugLogger.logError("MyBookListAdapter","mDownloadManager Starting download Id>>"+downloadId);//To track download
        Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();
        DebugLogger.logError("MyBookListAdapter","savePendingDownloadId>>");
        savePendingDownload(downloadingBookId, downloadId);
    }

    /*
        Unzip the book that has been downloaded through download manager. It can be .spk unzipping method
     */
    private void unzipBook(String mBookUrl) throws IOException {

        if(!mBookUrl.endsWith(".spk"))
            return;

        java.io.File file = new File(mBookUrl);
        ZipFile zipFile = new ZipFile(file);
        String spkBookPath = mBookUrl.replace(".spk","");
        java.io.File folder = new File(spkBookPath);

        Enumeration<?> e = zipFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            try {
                DownloadHelper.unzipEntry(zipFile, entry, folder, spkBookPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        zipFile.close();
        file.delete();
    }

    /*
        Unzips the downloaded book (unless it is a pdf), reports the download to the server and updates the list.
     */
    private void updateBookDownloadStatus(final String book_id, final String filePath) {
        new AsyncTask<Void, Void, String> () {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Processing... ");
                }

                if(!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                if (!isPdfBook(book_id)){
                    try {
                        unzipBook(filePath);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                String result = "";
                // Reports this device and the app version, sent under the key "model", as holding
                // the book. The reply's downloadedBooks array becomes the task result.
                final String endPoint  = "/offline/bookId/"+book_id+"/downloaded";
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> data = new HashMap<String, String>();
                data.put("deviceId", Utility.getInstallId(context));
                data.put("model", appLevel.getAppVersion());

                try {
                    response = ApiClient.post(endPoint, data);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If both post calls threw, response is still the placeholder object created
                // above, and its status code decides the branch.
                int statusCode = response.getStatusCode();
                if(statusCode == 200 ) {
                    DebugLogger.logError("MyBookListAdapter", "updateBookDowloadStatusInBackground response 200"+host.tabTitle);
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        result = (jsonObject.getJSONArray("downloadedBooks")).toString();

                        // Writes the offline list entry on the background thread, so the entry
                        // exists before onPostExecute marks the book downloaded.
                        addBookJsonToOfflineList(book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{  // Retry
                    if(Utility.isNetworkConnected(context)){
                        DebugLogger.logError("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground"+host.tabTitle);
                    }else
                        return result;

                    try {
                        response = ApiClient.post(endPoint, data);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    statusCode = response.getStatusCode();
                    // After a failed retry the result is "false". A 200 reply whose JSON cannot be
                    // parsed leaves the result "", which also counts as failure.
                    if(statusCode == 200) {
                        DebugLogger.logError("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground response 200");
                        try {
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            result = (jsonObject.getJSONArray("downloadedBooks")).toString();
                            addBookJsonToOfflineList(book_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        result = "false";
                }
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // Nothing is updated when the fragment is detached, and processingBookId then
                // stays set.
                if (host.isAdded()) {//for fragment activity attachment

                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if(!result.equals("false") && result.length() > 0){
                        DebugLogger.logError("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute success");
                        prefs.addDownloadedBookId(book_id);
                        // Stores the server's downloadedBooks array text as the per-book device
                        // count data read by canDownloadBook.
                        prefs.setDownloadedBooksIdCount(result);
                        onDownloadCompleted(book_id);
                    }else{
                        DebugLogger.logError("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute Failure");
                        String message = context.getResources().getString(R.string.somethingwentwrong);
                        onDownloadFailed(book_id);
                        Utility.showAlert(context, "Download Error", message);
                    }
                    // Clearing this lets the same book be processed again by a later download.
                    processingBookId = "";//set to processed in all cases
                }
            }
        }.execute(null, null, null);
    }

    /*
        Adds the book json to the offline list unless it is already there. If saving fails twice, the book is removed again.
    */

    private void addBookJsonToOfflineList(String book_id) {

        DebugLogger.logError("MyBookListAdapter", "Within addBookJsonToOfflineBookList ");
        if(isBookInOfflineList(book_id))
            return;

        if(pendingBookJson.equals("")) {
            for (BookEntity book : books) {
                if (book.getBookIdExist().equals(book_id)) {
                    pendingBookJson = book.getBookJsonObject();
                    break;
                }
            }
        }

        if (pendingBookJson.length() > 0) {
            // Saving is tried twice. If both attempts fail, the book is removed through the server
            // call so the server and device stay in step. This runs in the download task's
            // background thread, so the toast and the removal task are started on the main thread.
            if(addBookJsonToDb(pendingBookJson) < 0){
                if(addBookJsonToDb(pendingBookJson) < 0){
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(context, context.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                        removeBook(book_id);
                    });
                    return;
                }
            }
            // Cleared only after a successful save, so the next download looks up its own JSON
            // again.
            pendingBookJson = "";
        }
    }

    /**
     * Tells the server this device no longer holds the book, and deletes local data only after a
     * 200 reply. It retries once when online. The result is the server's downloadedBooks array
     * text, or "" or "false" for failure.
     */
    private void removeBook(String book_id){
        new AsyncTask<Void, Void, String> () {
            // Removes the offline list entry, then deletes the book's files. If no files are
            // found, it falls back to per-entry storage: a record listing chapterIds, whose toc,
            // css and chapter entries are deleted one by one.
            private boolean removeBookData(String book_id){
                removeBookJsonFromDb(book_id);
                if(deleteBookFiles(book_id)){
                    DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) book found and deleted on file system");
                        return true;
                }else {
                    String data = FileStore.readBookData(book_id, context);
                    if (data.length() > 0) {
                        DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) old download code deleting file from database");
                        //remove Database object
                        JSONObject jsonObject;
                        JSONArray chapterIds;
                        try {
                            jsonObject = new JSONObject(data);
                            chapterIds = jsonObject.getJSONArray("chapterIds");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A record without a readable chapter list leaves the stored entries
                            // in place and reports failure.
                            return false;
                        }
                        FileStore.deleteEntry(book_id + "_toc", context);
                        FileStore.deleteEntry(book_id + "_css", context);
                        String chapter_id = "";
                        for (int i = 0; i < chapterIds.length(); i++) {
                            try {
                                chapter_id = chapterIds.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                            FileStore.deleteEntry(chapter_id, context);
                        }
                        return true;
                    }else{
                        return false;
                    }
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                String booksIdsString = "";
                HttpResponse response = new HttpResponse("",Utility.retryCount);
                int statusCode;
                Map<String, String> hash = new HashMap<String, String>();
                hash.put("deviceId", Utility.getInstallId(context));
                try {
                    DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground remove call 1");
                    response = ApiClient.post("/offline/bookId/" + book_id + "/remove", hash);
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                statusCode = response.getStatusCode();
                if(statusCode == 200) {
                    DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground status 200 ");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.getBody());
                        booksIdsString = jsonObject.getJSONArray("downloadedBooks").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server has already accepted the removal at this point, so a local delete
                    // failure still returns "false" and shows an error.
                    if(removeBookData(book_id)) {
                        DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned true");
                        return booksIdsString;
                    }else{
                        DebugLogger.logError("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned false ");
                        return "false";
                    }
                }else{
                    if(Utility.isNetworkConnected(context)){
                        try {
                            response = ApiClient.post("/offline/bookId/" + book_id + "/remove", hash);
                        }catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else
                        return "";

                    statusCode = response.getStatusCode();
                    if(statusCode == 200) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.getBody());
                            booksIdsString = jsonObject.getJSONArray("downloadedBooks").toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        if(removeBookData(book_id)) {
                            return booksIdsString;
                        }else{
                            return "false";
                        }
                    }
                }
                return "false";
            }
            protected void onPostExecute(String booksIdsString){
                super.onPostExecute(booksIdsString);
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // On success, the book is dropped from the downloaded-id preferences and the count
                // data is replaced before the tab is updated.
                if(!booksIdsString.equals("false") && booksIdsString.length() > 0) {
                    prefs.removeBookId(book_id);
                    prefs.setDownloadedBooksIdCount(booksIdsString);
                    updateTabsAfterRemoval(book_id);
                    Toast.makeText(context, "Book removed from the device.", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context, context.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();

                }
            }

            protected void onPreExecute(){
                super.onPreExecute();
                DebugLogger.logError("delete book Task", "Task onPreExecute ");
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Removing book from device... ");
                }
                if(!progressDialog.isShowing())
                    progressDialog.show();
            }
        }.execute(null, null, null);
    }

    /**
     * Rebuilds the user's offline list without entries whose nested resource object has this id. A
     * JSON error at any entry aborts without saving, so the stored list is then left unchanged. An
     * empty file returns at once.
     */
    public void removeBookJsonFromDb(String book_id){

        JSONObject jsonObject = new JSONObject();
        String data = "";
        data =  FileStore.readOfflineBooks(appLevel.getUserId(),context);
        data = data.trim();
        try {
            if(data == null || data.length() <= 0)
                return;
            JSONObject jobj = new JSONObject(data);
            JSONArray json_data_array = jobj.getJSONArray("data");
            JSONArray remaining_array = new JSONArray();
            JSONObject bookJson;
            for(int i=0; i < json_data_array.length(); i++){
                bookJson = json_data_array.getJSONObject(i);
                if(!bookJson.getJSONObject("galridex:resource").getString("id").equals(book_id))
                    remaining_array.put(bookJson);

            }
            jsonObject.put("data", remaining_array);
            FileStore.saveOfflineBooks(appLevel.getUserId(),context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks under the base path saved by onDownloadSuccess, first for <base>/<userId>/<id>.spk and
     * then for the unzipped folder <base>/<userId>/<id>. It returns true when either existed and
     * was deleted. It returns false when no base path has been saved.
     */
    private boolean deleteBookFiles(String bookId){
        String base_path = prefs.getDownloadBasePath("");
        if(base_path.length() > 0){
            String book_path = base_path + "/"+ApplicationLevel.getInstance().getUserId()+"/"+bookId+".spk";
            java.io.File f = new java.io.File(book_path);
            if(f.exists()) {
                f.delete();
                return true;
            }else {
                book_path = base_path + "/"+ApplicationLevel.getInstance().getUserId()+"/"+bookId;
                f = new java.io.File(book_path);
                if(f.exists()) {
                    Utility.deleteDirectory(f);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Undoes a failed download: it removes the offline list entry and any files, then returns the
     * row to "Download". The pending record is not cleared here.
     */
    public void onDownloadFailed(String book_id){

        //deleting previously downloaded book's data from database. The method will be using user_id, book_id
        DebugLogger.logError("MyBookListAdapter", "within onDownloadFailed >> removeBookJsonFromDb"+host.tabTitle);
        removeBookJsonFromDb(book_id);
        DebugLogger.logError("MyBookListAdapter", "within onDownloadFailed >> deleteBookOnFileSystem"+host.tabTitle);
        deleteBookFiles(book_id);
        //book status will still be set to download means new Download
        DebugLogger.logError("MyBookListAdapter", "within onDownloadFailed >> updateBookDownloadStatusInListItem"+host.tabTitle);
        updateBookStatusInList(book_id, "Download");
        notifyDataSetChanged();
    }

    /**
     * A second call for the same book id returns and clears the guard. This can happen when both a
     * receiver and refreshList report one finished download.
     */
    public void onDownloadSuccess(String book_id, String filePath){
        if(processingBookId.equals(book_id)){
            processingBookId = "";
            return;
        }else{
            processingBookId = book_id;
        }

        // Strips the last two path segments to get the base path that deleteBookFiles rebuilds
        // later. For example, "/x/files/Download/u1/42.spk" becomes "/x/files/Download/u1" and
        // then "/x/files/Download".
        String unzipPath = filePath.substring(0,filePath.lastIndexOf('/'));
        unzipPath = unzipPath.substring(0,unzipPath.lastIndexOf('/'));
        prefs.setDownloadBasePath(unzipPath, "");
        DebugLogger.logError("MyBookListAdapter", "within onDownloadSuccess, init updateBookDowloadStatusInBackground"+host.tabTitle);
        updateBookDownloadStatus(book_id, filePath);
    }

    /**
     * Final success step. It marks the row "Remove" and drops the in-memory pending state. The
     * preference record is cleared by the caller of onDownloadSuccess.
     */
    public void onDownloadCompleted(String book_id){

        DebugLogger.logError("MyBookListAdapter", "Within onDownloadcompleted "+host.tabTitle );
        LibraryFragment.downloadBookFlag = true;
        updateBookStatusInList(book_id, "Remove");
        clearPendingDownload();
        notifyDataSetChanged();
    }

    /**
     * Writes the record that loadPendingDownload reads back. The key names and the string form of
     * download_id must match on both sides.
     */
    private void savePendingDownload(String book_id, long download_id){
        JSONObject json_pending_download = new JSONObject();
        try {
            json_pending_download.put("book_id_exist", book_id);
            json_pending_download.put("download_id", ""+download_id);
            if(pendingBookJson.equals("")) {
                for (BookEntity book : books) {
                    if (book.getBookIdExist().equals(book_id)) {
                        pendingBookJson = book.getBookJsonObject();
                        break;
                    }
                }
            }

            json_pending_download.put("book_json", pendingBookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.setPendingDownloadId(json_pending_download.toString());
    }

    /**
     * Syncs the list with the saved pending download, for example when the tab is shown again. A
     * success is processed, a failure has its files and offline entry removed, and one still
     * running marks its row "Downloading" and sets the shared flag.
     */
    public void refreshList(){
        DebugLogger.logError("MyBookListAdapter", "within refreshList "+host.tabTitle);
        loadPendingDownload();
        int download_status = getDownloadStatus(pendingDownloadId);
        if (download_status == DownloadManager.STATUS_SUCCESSFUL) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList STATUS_SUCCESSFUL"+host.tabTitle);
            LibraryFragment.downloadingFlag = false;
            String local_file_path = getDownloadedFilePath(pendingDownloadId);
            onDownloadSuccess(pendingBookId, local_file_path);
            prefs.setPendingDownloadId("");
            return;
        }else if (download_status == DownloadManager.STATUS_FAILED) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList STATUS_FAILED"+host.tabTitle);
            LibraryFragment.downloadingFlag = false;
            onDownloadFailed(pendingBookId);
            clearPendingDownload();
            prefs.setPendingDownloadId("");
        }else if (download_status == DownloadManager.STATUS_RUNNING || download_status == DownloadManager.STATUS_PENDING ) {
            DebugLogger.logError("MyBookListAdapter", "within refreshList STATUS_RUNNING || STATUS_PENDING");
            LibraryFragment.downloadingFlag = true;
            updateBookStatusInList(pendingBookId, "Downloading");
        }

        notifyDataSetChanged();
    }

    /**
     * Clears only the in-memory fields. The record in preferences is cleared separately through
     * setPendingDownloadId("").
     */
    private void clearPendingDownload(){
        pendingBookId = "";
        pendingDownloadId = -1;
        downloadingBookId = "";
        pendingBookJson = "";
    }

    /**
     * Unregistering a receiver that was never registered throws, and the exception is swallowed
     * here, so calling this before registerReceivers does not crash.
     */
    public void unregisterReceivers() {
        try {
            context.unregisterReceiver(downloadCompleteReceiver);
            context.unregisterReceiver(downloadClickReceiver);
        }catch(Exception e){
        }
    }

    /**
     * The "All eBooks" tab appends pages to its list, while other tabs take the given list as it
     * is. Only a first load of "All eBooks" syncs with the pending download; later pages just
     * notify the view.
     */
    public void setBooks(ArrayList<BookEntity> books) {
        if(host.tabTitle.equalsIgnoreCase("All eBooks")) {
            if (this.books == null)
                this.books = new ArrayList<BookEntity>();

            this.books.addAll(books);
        }else{
            this.books = books;
        }
        if(host.tabTitle.equalsIgnoreCase("All eBooks") && LibraryBookListAdapter.moreBooksRequested==false){
            refreshList();
        }else{
            notifyDataSetChanged();
        }
    }

    /**
     * Only the "All eBooks" tab accepts appended pages. Calls from other tabs are ignored.
     */
    public void appendBooks(ArrayList<BookEntity> books) {
        if(host.tabTitle.equalsIgnoreCase("All eBooks")) {
            this.books.addAll(books);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every row to "Remove" or "Download" depending on whether its id is in the given list.
     * It does not notify the view, so the caller must call notifyDataSetChanged.
     */
    public void updateDownloadStatuses(List<String>bookIds){
        for(BookEntity book : books){
            String status = bookIds.contains(book.getBookIdExist())?"Remove":"Download";
            book.setDonloadStatus(status);
        }
    }
}
