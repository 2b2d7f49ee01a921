/*
 * Shows one tab of the user's library in a grid, chosen by the TAB_TITLE argument: recently opened
 * books from session storage, downloaded books from local files, or all ebooks fetched from the
 * server 12 at a time, with an optional search query and a row of subject chips. LibraryBooksTask
 * and SubjectBooksTask fill the shared books list on a worker thread and hand it to
 * LibraryBookListAdapter on the main thread. loadBooks and fetchSubjectBooks each cancel both of
 * these tasks before starting their own. SubjectCategoriesTask fills the chip row, and tapping a
 * chip reloads books for that subject. Tapping a book saves it as recent and opens the reader
 * activity that matches its format. onAttach, onCreateView and onActivityCreated must run in that
 * order, since each relies on fields the one before it set.
 */
package app.fragments;

import app.adapters.LibraryBookListAdapter;

import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.PdfReaderActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.customviews.NpaLinearLayoutManager;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.SubjectCategoryEntity;

import app.storage.FileStore;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment2 extends Fragment implements LibraryBookListAdapter.BookClickListener {

    /**
     * Tab names matched against the TAB_TITLE argument. onPreExecute and the chip code use the
     * literal "All eBooks" rather than TAB_ALL, so both must keep the same text.
     */
    private static final String TAB_RECENT = "Recent";
    private static final String TAB_DOWNLOADED = "Downloaded";
    private static final String TAB_ALL = "All eBooks";
    /**
     * Status strings returned by LibraryBooksTask.doInBackground. The other possible results are
     * "true", "false" and the server's auth-mismatch text. SubjectBooksTask also returns the
     * literal "no_internet", which matches NO_INTERNET.
     */
    private static final String NO_DATA = "no_data";
    private static final String NO_INTERNET = "no_internet";

    private RecyclerView bookGrid;
    private RecyclerView subjectCategoryList;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private Button emptyButton;
    private ImageView emptyIcon;
    private SessionManager sessionPrefs;
    private LibraryBookListAdapter bookListAdapter;
    /**
     * Resource ids of books downloaded to the device, split from the comma-separated list in
     * session storage. It is rebuilt before each reload because parseBook reads it to set the
     * download label. Arrays.asList gives a fixed-size list, so this is replaced and never
     * modified in place.
     */
    private List<String> downloadedBookIds = new ArrayList<>();
    /**
     * Holds the current page or tab contents. It is cleared and filled by the parse methods inside
     * doInBackground on worker threads, then read on the main thread in onPostExecute.
     */
    private final ArrayList<BookEntity> books = new ArrayList<>();
    private TextView emptyMessage;
    public String tabTitle = "";
    /**
     * Set when a book is opened from the Recent tab, so that onResume reloads the list in its new
     * order. It is kept across recreation through onSaveInstanceState.
     */
    private boolean refreshRecentBooks = false;
    ApplicationLevel app;
    private TextView searchResultLabel;
    private String searchQuery = "";
    /**
     * Set just before the redeem-coupon screen opens. onResume clears it and reloads the tab if
     * the list is still empty.
     */
    private boolean accessCodeApplied = false;
    private LinearLayout searchResultLabelContainer;
    /**
     * Paging offset for the All eBooks tab, sent as the "skip" query value. It returns to 0 on a
     * fresh load and grows by 12 on each load-more, so three loads request offsets 0, 12 and 24.
     */
    private int skip = 0;
    private boolean loadingMore = false;
    private LibraryBooksTask loadBooksTask;
    private SubjectCategoriesTask subjectCategoriesTask;
    private SubjectBooksTask subjectBooksTask;
    private SubjectCategoryAdapter subjectCategoryAdapter;

    private Context context;
    /**
     * Static and overwritten by each onAttach. Every instance of this fragment therefore shares
     * the activity of the most recent attach.
     */
    public static Activity activity;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Work
     * posted to it runs after the current call returns.
     */
    Handler handler = new Handler();
    /**
     * Records the book's raw JSON as a recent entry stamped with the current time. loadRecentBooks
     * later reads each entry's "book_json" back. An empty JSON string is skipped, and a parse
     * failure is only printed.
     */
    private void storeBookJson(final BookEntity bookEntity){
        if(bookEntity.getBookJsonObject().length() > 0) {
            try {
                sessionPrefs.saveRecentBook(new JSONObject(bookEntity.getBookJsonObject()),bookEntity.getBookIdExist(),
                        System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the action from the button's current label, which onPostExecute set for the empty
     * state being shown. Every label is compared without regard to case, so the labels must stay
     * distinct from one another.
     */
    private void onEmptyButtonClick(ViewGroup container, View view) {

        String btn = emptyButton.getText().toString();
        if (btn.equalsIgnoreCase(app.getLocalizedString(R.string.try_again, "try_again"))) {
            // Retry does nothing while offline, and the no-internet state stays on screen.
            if(Utility.isNetworkConnected(context)){
                loadBooks(false);
                fetchSubjects();
            }
        } else if (btn.equalsIgnoreCase(app.getLocalizedString(R.string.apply_access_code
                , "apply_access_code"))) {
            // Set before the activity starts, so the flag is already true when onResume runs on
            // return.
            accessCodeApplied = true;
            startActivity(new Intent(activity, RedeemCouponActivity.class));
        } else if (btn.equalsIgnoreCase(getString(R.string.back_to_library))) {
            resetToLibrary();
        } else if (btn.equalsIgnoreCase(getString(R.string.gotostore))) {
            // the store button has no action here
        } else if ((btn.equalsIgnoreCase("START READING NOW")
                || btn.equalsIgnoreCase(getString(R.string.download_now)))
                && container != null) {
            // container is the parent that onCreateView received. The pager is looked up by id
            // inside it and moves to its third page only when it has exactly 3 pages.
            ViewPager viewPager = (ViewPager) container.
                    findViewById(R.id.organizationLibraryViewPager);
            if (viewPager != null) {
                if (viewPager.getAdapter().getCount() == 3) {
                    viewPager.setCurrentItem(2);
                }
            }
        }
    }

    /**
     * Loads the current tab's books and returns a status string. onPostExecute uses that string to
     * choose between showing the list, an empty state for the tab, the no-internet state or an
     * error toast.
     */
    private class LibraryBooksTask extends AsyncTask<Void,Void,String>{
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // skip is adjusted here, on the main thread, before doInBackground reads it. A first
            // load resets it to 0 and shows the main spinner. A load-more adds 12 and shows only
            // the footer spinner. Other tabs always show the main spinner.
            if (tabTitle.equalsIgnoreCase("All eBooks")) {
                if (!loadingMore) {
                    skip = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                } else {
                    skip += 12;
                    progressBar.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Reads the session's recent list synchronously. The result depends only on whether
            // any book parsed.
            if(tabTitle.equals(TAB_RECENT)){
                loadRecentBooks();
                if(books.size() <= 0){
                    status = NO_DATA;
                }else {
                    status = "true";
                }
            }else if(tabTitle.equals(TAB_DOWNLOADED )) {
                // The library file takes two shapes. A JSON array of subject entries is expanded
                // through the per-subject files by collectDownloadedBooks, which also rewrites the
                // file as a {"data":[...]} object. Any other text is parsed as that object.
                String downloaded = FileStore.readLibraryBooks(app.getUserId(), activity).trim();
                status = downloaded;
                if (downloaded.isEmpty()) {
                    status = NO_DATA;
                } else {
                    if (downloaded.startsWith("[")) {
                        parseBookArray(collectDownloadedBooks(downloaded));
                    } else {
                        parseDownloadedBooks(downloaded);
                    }
                }

                // Parse errors are not reported separately. Downloaded books that fail to parse
                // simply leave the list empty, which shows the no-data state.
                if (books.size() <= 0) {
                    status = NO_DATA;
                } else {
                    status = "true";
                }

            } else if(tabTitle.equals(TAB_ALL) && Utility.isNetworkConnected(context)){
                // If the request throws, response keeps this placeholder with an empty body, and
                // the body and status checks below still run on it.
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> params = new HashMap<>();
                params.put("type", "books");
                params.put("queryData", new JSONObject().toString());
                params.put("categoryLevel", "1");
                params.put("isVerticalFilters", "false");
                // The page size here must match the step of 12 in onPreExecute, or pages will
                // overlap or skip books.
                params.put("limit", "12");
                params.put("skip", "" + skip);
                if (searchQuery != null && searchQuery.length() > 0) {
                    params.put("searchQuery", searchQuery);
                }
                try {
                    response = ApiClient.getAuthenticated("v1/users/circleData/get", params, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    status = "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    status = "false";
                }
                // The server reports a session mismatch with this exact body text. It is checked
                // before the status code.
                if (response.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                } else if (response.getStatusCode() == 200) {
                    // Replaces books with this page alone. onPostExecute decides whether to append
                    // the page or replace the list.
                    parseAllEbooks(response.getBody());
                    if (books.size() <= 0) {
                        status = NO_DATA;
                    } else {
                        status = "true";
                    }
                } else {
                    status = "false";
                }
            } else {
                status = NO_INTERNET;
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            // Shows the second-login message and closes the host activity. The list is left
            // untouched.
            if(status.equals("Auth token do not match")){
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                getActivity().finish();
            }else if(status.equals("true")){
                // On the All tab a page after the first is appended. For example, with skip at 12
                // the new 12 books follow the first 12. Every other case replaces the adapter's
                // contents.
                if(tabTitle.equals(TAB_ALL) && skip > 0){
                    bookListAdapter.appendBooks(books);
                }else {
                    bookListAdapter.setBooks(books);
                }
                emptyIcon.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);

                // With an active search, the chip row keeps its visibility and the "showing
                // results" label appears instead.
                if(searchQuery != null && searchQuery.length() > 0){
                    searchResultLabelContainer.setVisibility(View.VISIBLE);
                    searchResultLabel.setText("showing results for \""+searchQuery+"\"");
                }else{
                    searchResultLabelContainer.setVisibility(View.GONE);
                    subjectCategoryList.setVisibility(View.VISIBLE);
                }

            }else if(status.equals(NO_DATA)){
                // Each empty state sets the button label that onEmptyButtonClick later dispatches
                // on: access code for Recent, download for Downloaded, and back-to-library or
                // store for All.
                if (tabTitle.equals(TAB_RECENT)) {
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_recent_large));
                    emptyMessage.setText(getResources().getString(R.string.no_book_message2));
                    emptyButton.setText(app.getLocalizedString(R.string.apply_access_code, "apply_access_code"));
                    emptyIcon.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.VISIBLE);
                } else if (tabTitle.equals(TAB_DOWNLOADED)) {
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_large));
                    emptyMessage.setText(getString(R.string.no_data_message));
                    emptyButton.setText(getString(R.string.download_now));
                    emptyIcon.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.VISIBLE);
                } else if(tabTitle.equals(TAB_ALL)){
                    if(searchQuery != null && searchQuery.length() > 0){
                        emptyMessage.setText(app.getLocalizedFormat(R.string.no_result_found,
                                "no_result_found",searchQuery));
                        emptyButton.setText(getString(R.string.back_to_library));
                    }else{
                        emptyMessage.setText(getResources().getString(R.string.no_book_message));
                        emptyButton.setText(getString(R.string.gotostore));
                    }
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    emptyIcon.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.VISIBLE);
                    subjectCategoryList.setVisibility(View.GONE);
                    searchResultLabelContainer.setVisibility(View.GONE);
                }
            }else if(status.equals(NO_INTERNET)){
                emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                emptyMessage.setText(app.getLocalizedString(R.string
                        .no_internet_connection2,"no_internet_connection2"));
                emptyButton.setText(app.getLocalizedString(R.string.try_again,"try_again"));
                emptyIcon.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
                searchResultLabelContainer.setVisibility(View.GONE);
            }else{
                Toast.makeText(activity,getResources().getString(R.string.somethingwentwrong)
                        ,Toast.LENGTH_SHORT).show();
            }
            // Clears the adapter's static request flag after every outcome, so that a later scroll
            // can ask for more again.
            if(LibraryBookListAdapter.moreBooksRequested){
                LibraryBookListAdapter.moreBooksRequested = false;
            }
        }
    }

    /**
     * Cancels any running book load or subject load, so only one task fills books at a time. A
     * cancelled AsyncTask runs onCancelled instead of onPostExecute, so a stale result never
     * reaches the adapter.
     */
    public void loadBooks(boolean loadingMore){
        this.loadingMore = loadingMore;
        if(loadBooksTask != null){
            loadBooksTask.cancel(true);
        }
        if(subjectBooksTask != null){
            subjectBooksTask.cancel(true);
        }
        loadBooksTask = new LibraryBooksTask();
        loadBooksTask.execute();
    }

    /**
     * Rebuilds books from the stored recent entries, in the order they are stored. A JSONException
     * stops the loop, keeping the entries parsed before it. If the stored list cannot be read, the
     * string stays empty and books ends up empty.
     */
    private void loadRecentBooks(){

        String recentBooks = "";
        try {
            recentBooks = sessionPrefs.getRecentBooks();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        books.clear();
        if(recentBooks.length() > 0){
            try{
                JSONArray recentBookArray = new JSONArray(recentBooks);
                for(int i = 0;i < recentBookArray.length();++i){
                    JSONObject jsonObject = recentBookArray.getJSONObject(i);
                    JSONObject bookJson = jsonObject.getJSONObject("book_json");
                    books.add(parseBook(bookJson));
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the search, refreshes the downloaded ids, and loads the first page again. The chip
     * adapter is rebuilt unless it exists and is still empty. This leaves a fresh row whose
     * synthetic "All eBooks" chip is selected once fetchSubjects returns.
     */
    private void resetToLibrary(){
        searchQuery = "";
        searchResultLabelContainer.setVisibility(View.GONE);
        downloadedBookIds = Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
        books.clear();
        loadBooks(false);
        if(subjectCategoryAdapter == null || subjectCategoryAdapter.subjects.size() != 0) {
            subjectCategoryAdapter = new SubjectCategoryAdapter();
            subjectCategoryList.setLayoutManager(new NpaLinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false));
            subjectCategoryList.setAdapter(subjectCategoryAdapter);
        }
        fetchSubjects();
    }

    /**
     * Keeps, from each subject's stored book list, only the books whose resource id is in
     * downloadedBookIds. For example, subjects A (a1, a2) and B (b1) with a2 and b1 downloaded
     * give [a2, b1]. The result is saved as {"data":[...]} and returned as a bare array for
     * parseBookArray. On a JSONException the file is not rewritten, and the books gathered so far
     * are returned.
     */
    private String collectDownloadedBooks(String libBooks){
        JSONArray dataArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try{
            JSONArray subjectArray = new JSONArray(libBooks);
            for(int i = 0; i < subjectArray.length(); ++i){
                String subject = subjectArray.getJSONObject(i).getJSONObject("_id").getString("subject");

                String bookString = FileStore.readSubjectBooks(ApplicationLevel.getInstance().getUserId(), activity, subject);
                // A subject with no stored file contributes nothing.
                if(!bookString.equals("")){
                    JSONObject object = new JSONObject(bookString);
                    JSONArray books = object.getJSONArray("data");
                    for(int j = 0; j < books.length(); ++j){
                        String bookId = books.getJSONObject(j).getJSONObject("galridex:resource").getString("id");
                        if(downloadedBookIds.contains(bookId)){
                            dataArray.put(books.getJSONObject(j));
                        }
                    }
                }
            }
            jsonObj.put("data",dataArray);
            FileStore.writeLibraryBooks(app.getUserId(),activity,jsonObj.toString());
        }catch (JSONException e){
        }
        return dataArray.toString();
    }

    /**
     * Replaces books with one parsed entry per array element.
     */
    private void parseBookArray(String books){
        try {
            JSONArray movieArray = new JSONArray(books);
            this.books.clear();
            for (int i = 0; i < movieArray.length(); ++i) {
                JSONObject jsonObject = movieArray.getJSONObject(i);
                this.books.add(parseBook(jsonObject));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the books that are still listed as downloaded. Entries whose id has left
     * downloadedBookIds are dropped and their stored JSON is removed through the adapter. For
     * example, stored ids x and y with only x downloaded leave x in books and delete y. This runs
     * on the task's worker thread.
     */
    private void parseDownloadedBooks(String downloaded) {
        try{
            JSONObject object = new JSONObject(downloaded);
            JSONArray bookArray = object.getJSONArray("data");
            books.clear();
            for(int i = 0; i < bookArray.length(); ++i){
                JSONObject jsonObject = bookArray.getJSONObject(i);
                BookEntity book = parseBook(jsonObject);
                if(downloadedBookIds.contains(book.getBookIdExist())) {
                    this.books.add(book);
                }else{
                    bookListAdapter.removeBookJsonFromDb(book.getBookIdExist());
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The server nests the list under data.data.
     */
    private void parseAllEbooks(String ebooks){
        try{
            JSONObject object = new JSONObject(ebooks);
            JSONArray bookArray = object.getJSONObject("data").getJSONArray("data");
            books.clear();
            for(int i = 0; i < bookArray.length(); ++i){
                JSONObject jsonObject = bookArray.getJSONObject(i);
                this.books.add(parseBook(jsonObject));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a BookEntity from one entry. It throws if "galridex:resource", its "id", its
     * "galridex:authors" object or the top-level "_id" is missing. Every caller catches the
     * exception around its whole loop, so one bad entry ends the parse for the entries after it.
     */
    private BookEntity parseBook(JSONObject jsonObject) throws JSONException{
        BookEntity book = new BookEntity();
        book.setBookJsonObject(jsonObject.toString());
        book.setBookIdExist(jsonObject.getJSONObject("galridex:resource").getString("id"));
        // A resource without "galridex:format" is treated as "reflow". onBookClick also opens any
        // type other than "fixed" or "pdf" with the reflow reader.
        final String type = jsonObject.getJSONObject("galridex:resource").has("galridex:format") ? jsonObject.getJSONObject("galridex:resource").optString("galridex:format") : "reflow";
        book.setBookType(type);
        String authors ="";
        // "galridex:author" may be a single string or an array. Both forms are joined with commas,
        // and the leading comma is cut off, so ["A","B"] gives ",A,B" and then "A,B"; [] gives "".
        if (jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:authors").has("galridex:author")) {
            JSONArray authorArray = null;
            if (jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:authors").get("galridex:author") instanceof JSONArray) {
                authorArray = jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:authors").getJSONArray("galridex:author");
            } else {
                authorArray = new JSONArray();
                authorArray.put(jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:authors").getString("galridex:author"));
            }

            for (byte i = 0; i < authorArray.length(); ++i) {
                authors += "," + authorArray.getString(i);
            }

            authors= authors.length() > 0 ? authors.substring(1, authors.length()) : authors;
        }
        book.setAuthor(authors);
        book.setBookId(jsonObject.getString("_id"));
        // The label reflects downloadedBookIds at parse time. It stays stale until the list is
        // rebuilt or the adapter updates statuses.
        String downloadStatus = downloadedBookIds.contains(jsonObject.getJSONObject("galridex:resource").getString("id"))
                ? "Remove" : "Download";
        book.setDonloadStatus(downloadStatus);
        // The cover address is derived from the resource id alone.
        book.setThumbnailUrl("https://server1.example/readerapi//books/"+jsonObject.getJSONObject("galridex:resource").getString("id")+"/cover");
        book.setTitle(jsonObject.getJSONObject("galridex:resource").optString("galridex:title", ""));
        return book;
    }

    /**
     * The recent entry is posted to the handler, so it is saved after this method returns. On the
     * Recent tab the flag makes onResume reload the list, which moves this book into its new
     * position.
     */
    public void openReflowBook(final BookEntity book,boolean downloaded){
        handler.post(new Runnable() {
            @Override
            public void run() {
                storeBookJson(book);
            }
        });
        if(tabTitle.equals(TAB_RECENT)) {
            refreshRecentBooks = true;
        }
        Intent intent = new Intent(activity,ReflowReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST",book.getBookIdExist());
        intent.putExtra("BOOK_TITLE",book.getTitle());
        // Tells the reader whether to use the on-device copy. onBookClick passes false only when
        // the network is connected.
        intent.putExtra("BOOK_DOWNLOAD_FLAG",downloaded);
        intent.putExtra("IS_SAMPLE",false);
        intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(intent);
    }

    public void openFixedBook(final BookEntity book,boolean downloaded){
        handler.post(new Runnable() {
            @Override
            public void run() {
                storeBookJson(book);
            }
        });
        if(tabTitle.equals(TAB_RECENT)) {
            refreshRecentBooks = true;
        }

        Intent intent = new Intent(activity,FixedFormatReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST",book.getBookIdExist());
        intent.putExtra("BOOK_TITLE",book.getTitle());
        intent.putExtra("BOOK_DOWNLOAD_FLAG",downloaded);
        intent.putExtra("IS_SAMPLE",false);
        intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(intent);
    }

    /**
     * Sends no download flag. onBookClick calls this only for PDFs already on the device.
     */
    public void openPdfBook(final BookEntity book){
        handler.post(() -> storeBookJson(book));
        if(tabTitle.equals(TAB_RECENT)) {
            refreshRecentBooks = true;
        }
        Intent intent = new Intent(activity,PdfReaderActivity.class);
        intent.putExtra("BOOK_ID_EXIST",book.getBookIdExist());
        intent.putExtra("BOOK_TITLE",book.getTitle());
        intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(intent);
    }

    /**
     * Fetches the subject list for the chip row. The result always starts with a synthetic "All
     * eBooks" chip that is selected, followed by one chip per subject entry. It returns null on a
     * non-200 status, an auth mismatch or a parse failure.
     */
    private class SubjectCategoriesTask extends AsyncTask<String, String,
            ArrayList<SubjectCategoryEntity>> {

        /**
         * Holds the raw body so onPostExecute can detect an auth mismatch. It is set only on a 200
         * response, so it stays "" after a failed request.
         */
        String response = "";

        @Override
        protected ArrayList<SubjectCategoryEntity> doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<String, String>();
            try {
                response = ApiClient.getAuthenticated("v1/users/books/circles", queryParams, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                this.response = response.getBody();
                if (this.response.trim().equals("Auth token do not match")) {
                    return null;
                }
                try {
                    JSONArray jsonArray = new JSONArray(this.response);
                    ArrayList<SubjectCategoryEntity> subjects = new ArrayList<>();
                    subjects.clear();

                    SubjectCategoryEntity entity = new SubjectCategoryEntity();
                    entity.setTitle("All eBooks");
                    entity.setSelected(true);
                    subjects.add(entity);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        entity = new SubjectCategoryEntity();
                        entity.setTitle(jsonObject.getJSONObject("_id").getString("subject"));
                        entity.setSelected(false);
                        subjects.add(entity);
                    }
                    return subjects;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SubjectCategoryEntity> subjectCategoryEntities) {
            super.onPostExecute(subjectCategoryEntities);
            if (response.trim().equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                activity.finish();
            } else {
                // A size above 1 means at least one real subject came back. Otherwise the row
                // keeps whatever it showed before.
                if (subjectCategoryEntities != null && subjectCategoryEntities.size() > 1) {
                    if (subjectCategoryAdapter != null) {
                        subjectCategoryList.setVisibility(View.VISIBLE);
                        subjectCategoryAdapter.setSubjects(subjectCategoryEntities);
                    }
                }
            }
        }
    }

    /**
     * Uses the thread pool, so it runs alongside the serial book load instead of waiting behind
     * it. When offline the chip row is hidden.
     */
    private void fetchSubjects() {
        if (Utility.isNetworkConnected(context)) {
            if (subjectCategoriesTask != null) {
                subjectCategoriesTask.cancel(true);
            }
            subjectCategoriesTask = new SubjectCategoriesTask();
            subjectCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            subjectCategoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Loads up to 500 books of one subject in a single request, without paging. It replaces books
     * on success.
     */
    private class SubjectBooksTask extends AsyncTask<String, String, String> {

        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            if (Utility.isNetworkConnected(context)) {
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> queryParams = new HashMap<>();
                queryParams.put("limit", "500");
                queryParams.put("skip", "0");
                try {
                    // URLEncoder turns spaces into "+", which in a path segment would not mean a
                    // space. For example, "Social Science" becomes "Social%20Science".
                    response = ApiClient.getAuthenticated("/books/subjects/" +
                            URLEncoder.encode(params[0]).replace("+", "%20"), queryParams, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    this.response = response.getBody();
                    if (this.response.trim().equals("Auth token do not match")) {
                        return this.response;
                    }

                    // The parse runs on the worker thread. A parse failure still reports "true",
                    // and whatever books holds is then shown.
                    parseSubjectBooks(this.response);
                    result = "true";

                } else {
                    result = "false";
                }

            } else {
                result = "no_internet";
            }
            // onPostExecute reads the outcome from this field
            this.response = result;
            return this.response;
        }

        @Override
        protected void onPostExecute(String aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            // After the auth case returns early, the field still holds the server body, so this
            // check sees the mismatch text. Every other case overwrote it with the result string.
            if (response.trim().equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                getActivity().finish();
            } else if (response.equals("true")) {
                bookListAdapter.setBooks(books);
            } else if (response.equals("no_internet")) {
                Toast.makeText(activity, getString(R.string.nointernet),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getResources().getString(R.string.somethingwentwrong),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels both loaders, as loadBooks does, so the two never fill books at the same time.
     */
    private void fetchSubjectBooks(String subject) {
        if (subjectBooksTask != null) {
            subjectBooksTask.cancel(true);
        }
        if (loadBooksTask != null) {
            loadBooksTask.cancel(true);
        }
        subjectBooksTask = new SubjectBooksTask();
        // Runs on the same serial executor as the book load, since both fill books.
        subjectBooksTask.execute(subject);
    }

    /**
     * Subject responses keep the list directly under "data".
     */
    private void parseSubjectBooks(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray bookArray = object.getJSONArray("data");
            books.clear();
            for (int i = 0; i < bookArray.length(); ++i) {
                JSONObject jsonObject = bookArray.getJSONObject(i);
                this.books.add(parseBook(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chip row for subject filtering. At most one chip is selected at a time, and it decides
     * whether books come from the paged All eBooks load or from one subject.
     */
    private class SubjectCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<SubjectCategoryEntity> subjects = new ArrayList<>();

        public void setSubjects(ArrayList<SubjectCategoryEntity> subjects) {
            this.subjects = subjects;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_category_tags_view, parent, false);
            return new TagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            TagViewHolder viewHolder = (TagViewHolder) holder;
            SubjectCategoryEntity subject = subjects.get(position);
            viewHolder.tagText.setText(subject.getTitle());
            if (!subject.isSelected()) {
                viewHolder.tagText.setBackgroundResource(R.drawable.bg_rounded_left_right_gray);
            } else {
                viewHolder.tagText.setBackgroundResource(R.drawable.bg_rounded_left_right);
            }

            viewHolder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chip that is already selected does nothing, so the current list
                    // is not reloaded.
                    if (subjects.get(position).isSelected()) {
                        return;
                    }
                    for (SubjectCategoryEntity subjectCategoryEntity : subjects) {
                        subjectCategoryEntity.setSelected(false);
                    }

                    subjects.get(position).setSelected(true);

                    // Clears the shared list and the adapter, and resets skip, before the new
                    // load. This is why an All eBooks load started here fetches from offset 0.
                    books.clear();
                    bookListAdapter.clearBooks();
                    skip = 0;
                    // Chips are routed by title. Only the synthetic chip's exact title goes to the
                    // paged load.
                    if (subjects.get(position).getTitle().equals("All eBooks")) {
                        loadBooks(false);
                    } else {
                        fetchSubjectBooks(subjects.get(position).getTitle());
                    }
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }

        private class TagViewHolder extends RecyclerView.ViewHolder {
            private final TextView tagText;

            public TagViewHolder(@NonNull View itemView) {
                super(itemView);
                tagText = itemView.findViewById(R.id.store_category_tag_text);
            }
        }
    }

    /**
     * Exposes the paging offset to other classes.
     */
    public int getSkip() {
        return skip;
    }

    /**
     * Shows the empty-state views with whatever icon and text they last received.
     */
    public void showEmptyState() {
        this.emptyIcon.setVisibility(View.VISIBLE);
        this.emptyMessage.setVisibility(View.VISIBLE);
        this.emptyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed and PDF books open only when already on the device, and a tap does nothing otherwise.
     * Any other format uses the reflow reader. It opens from the device when downloaded, online
     * when connected, and otherwise shows an alert.
     */
    @Override
    public void onBookClick(BookEntity book) {
        if (book.getBookType().equalsIgnoreCase("fixed")) {
            if (bookListAdapter.isBookDownloadedOnDevice(book.getBookIdExist())) {
                openFixedBook(book, true);
            }
        } else if (book.getBookType().equalsIgnoreCase("pdf")) {
            if (bookListAdapter.isBookDownloadedOnDevice(book.getBookIdExist())) {
                openPdfBook(book);
            }
        } else {
            if (bookListAdapter.isBookDownloadedOnDevice(book.getBookIdExist())) {
                openReflowBook(book, true);
            } else {
                if (Utility.isNetworkConnected(activity)) {
                    openReflowBook(book, false);
                } else {
                    Utility.showAlert(activity, getString(R.string.error), "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                }
            }
        }
    }

    /**
     * The order matters here. The arguments and downloadedBookIds must be set before the first
     * load, because the tasks read tabTitle and parseBook reads the ids.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = ApplicationLevel.getInstance();

        if (savedInstanceState != null) {
            this.refreshRecentBooks = savedInstanceState.getBoolean("refresh_recent_books");
        }

        Bundle bundle = getArguments();
        if (bundle != null){
            tabTitle = bundle.getString("TAB_TITLE");
            searchQuery = bundle.getString("SEARCH_QUERY");
        }

        sessionPrefs = SessionManager.getInstance(context);
        downloadedBookIds =  Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));

        // The adapter starts empty and receives books once a load finishes.
        bookListAdapter = new LibraryBookListAdapter(getActivity(), new ArrayList<>(), this, this);
        bookGrid.setAdapter(bookListAdapter);

        // books is a field of the fragment and not of its view. If it still holds books when the
        // view is recreated, they are not fetched again but handed to the new adapter.
        if(books.size() == 0){
            loadBooks(false);
        }else{
            bookListAdapter.setBooks(books);
            progressBar.setVisibility(View.GONE);
        }

        // Chips appear only on the All tab without a search. A freshly made adapter has no
        // subjects, so the check below always requests them here.
        if (tabTitle.equals(TAB_ALL) && searchQuery.isEmpty()) {
            subjectCategoryList.setVisibility(View.VISIBLE);
            subjectCategoryAdapter = new SubjectCategoryAdapter();
            subjectCategoryList.setLayoutManager(new NpaLinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false));
            subjectCategoryList.setAdapter(subjectCategoryAdapter);

            if (subjectCategoryAdapter.subjects.size() == 0) {
                fetchSubjects();
            }

        } else {
            subjectCategoryList.setVisibility(View.GONE);
        }
        // Runs on every view creation.
        Utility.checkEmailVerification(this.context);
    }

    /**
     * Stores the context used for network and session checks. It also updates the static activity
     * shared by all instances.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Binds the views and hides the empty state until a load reports one. The column count comes
     * from resources. container is captured for the empty button's pager lookup.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_book_category_fragment, container, false);

        bookGrid = (RecyclerView) view.findViewById(R.id.org_book_gridview);
        subjectCategoryList = view.findViewById(R.id.book_subject_category_list);
        emptyMessage = view.findViewById(R.id.library_no_book_message);
        emptyIcon = view.findViewById(R.id.empty_list_icon);
        emptyButton = view.findViewById(R.id.no_content_button);
        Button clearSearch = view.findViewById(R.id.clear_search_button);
        searchResultLabel = view.findViewById(R.id.search_result_label);
        searchResultLabelContainer = view.findViewById(R.id.search_result_label_container);

        progressBar = (ProgressBar) view.findViewById(R.id.book_progress_bar);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.library_footer_progress_bar);

        bookGrid.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.assessment_catagory_columns)));

        emptyIcon.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        emptyButton.setOnClickListener(v -> onEmptyButtonClick(container, v));
        clearSearch.setOnClickListener(v -> onClearSearchClick(v));

        return view;
    }

    private void onClearSearchClick(View view) {
        resetToLibrary();
    }

    /**
     * Cancels every task, so that none delivers an onPostExecute to the views of this destroyed
     * layout.
     */
    @Override
    public void onDestroyView() {
        if (loadBooksTask != null) {
            loadBooksTask.cancel(true);
        }
        if (subjectCategoriesTask != null) {
            subjectCategoriesTask.cancel(true);
        }
        if (subjectBooksTask != null) {
            subjectBooksTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * After an access code is redeemed, the tab reloads from offset 0 only when it is still empty,
     * and then it returns. The Recent tab reloads after a book was opened from it. The All tab
     * reacts to LibraryFragment's static flags. When downloadingFlag is set it only refreshes the
     * list. When only allBookFlag is set it clears that flag, updates statuses and refreshes. When
     * neither is set it does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(accessCodeApplied){
            accessCodeApplied = false;
            if(books.size() == 0){
                bookListAdapter.clearBooks();
                skip = 0;
                loadBooks(false);
                return;
            }
        }

        if(tabTitle.equals(TAB_RECENT)) {
            if(refreshRecentBooks) {
                refreshRecentBooks = false;
                downloadedBookIds = Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
                books.clear();
                loadRecentBooks();
                if(books.size() > 0){
                    bookListAdapter.setBooks(books);
                    emptyIcon.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                }
            }
        } else if(tabTitle.equals(TAB_ALL)){
            if(books.size() <= 0){
                return;
            }
            if(LibraryFragment.downloadingFlag || LibraryFragment.allBookFlag) {
                downloadedBookIds =  Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
                if(!LibraryFragment.downloadingFlag) {
                    if(!LibraryFragment.allBookFlag) return;
                    LibraryFragment.allBookFlag = false;
                    bookListAdapter.updateDownloadStatuses(downloadedBookIds);
                }
                bookListAdapter.refreshList();
            }
        }
    }

    /**
     * Keeps the pending recent refresh across recreation, so onActivityCreated can restore it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("refresh_recent_books",this.refreshRecentBooks);
    }

    /**
     * Receivers are registered while the fragment is started and unregistered in onStop, so the
     * adapter listens only while the fragment is visible.
     */
    @Override
    public void onStart() {
        bookListAdapter.registerReceivers();
        super.onStart();
    }

    @Override
    public void onStop() {
        bookListAdapter.unregisterReceivers();
        super.onStop();
    }

    /**
     * Called when the pager changes which tab is visible. The Downloaded tab reloads only after
     * LibraryFragment.downloadBookFlag has been set. The Recent tab reloads on each showing unless
     * onResume already has a refresh pending. The All tab applies the same flag logic as onResume,
     * after first setting the search label to match the query.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (tabTitle.equals(TAB_DOWNLOADED) || tabTitle.equals(TAB_RECENT)) {
            subjectCategoryList.setVisibility(View.GONE);
            searchResultLabelContainer.setVisibility(View.GONE);
        }

        if(tabTitle.equals(TAB_DOWNLOADED) && isVisibleToUser) {

            // The flag is cleared before reloading, so the reload happens once per change in
            // downloads.
            if (LibraryFragment.downloadBookFlag) {
                LibraryFragment.downloadBookFlag = false;
                downloadedBookIds = Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
                books.clear();
                loadBooks(false);
            }

        } else if(isVisibleToUser &&
                (tabTitle.equals(TAB_RECENT)) && !this.refreshRecentBooks){
            this.refreshRecentBooks = false;
            downloadedBookIds = Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
            books.clear();
            loadRecentBooks();
            if(books.size() > 0){
                bookListAdapter.setBooks(books);
                emptyIcon.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            }
        }else if(isVisibleToUser &&
                (tabTitle.equals(TAB_ALL))){
            if(books.size() <= 0){
                return;
            }

            if(searchQuery != null && !searchQuery.isEmpty()){
                searchResultLabelContainer.setVisibility(View.VISIBLE);
            }else {
                searchResultLabelContainer.setVisibility(View.GONE);
            }

            // The ids are rebuilt before either branch below, so refreshList and
            // updateDownloadStatuses see the current download list.
            downloadedBookIds =  Arrays.asList(sessionPrefs.getDownloadedBooksIdList().split("\\s*,\\s*"));
            if(!LibraryFragment.downloadingFlag) {
                if(!LibraryFragment.allBookFlag) return;
                LibraryFragment.allBookFlag = false;
                bookListAdapter.updateDownloadStatuses(downloadedBookIds);
            }
            bookListAdapter.refreshList();
        }
    }
}
