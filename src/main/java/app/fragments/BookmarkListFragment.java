/*
 * Shows a paged list of bookmarked questions, each drawn as a small HTML page inside its own
 * WebView. onActivityCreated reads raw script and style resources into a shared HTML header and
 * footer, attaches the adapter and starts the first load. BookmarkLoadTask fetches up to 100
 * bookmarks per request and appends them to the shared bookmarks list on the main thread. Binding
 * the last row asks for another page only when the previous page came back full. A tap inside a
 * row calls back through a JavaScript bridge into openQuestion. onCreateView must run before
 * onActivityCreated because the latter uses recyclerView.
 */
package app.fragments;

import app.util.Utility;
import app.util.AssessmentStartTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.QuestionBookMarkEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class BookmarkListFragment extends Fragment {

    /**
     * The load in flight; each loadBookmarks call cancels it and replaces it.
     */
    private BookmarkLoadTask bookmarkTask;
    private ApplicationLevel appLevel;
    private BookmarkAdapter adapter;
    private Context context;
    private String bookmarkJs = "";
    private String bookmarkCss = "";

    /**
     * Offset of the last page that loaded successfully. Pages step by 100, so after three full
     * pages it is 200.
     */
    private int skip = 0;
    private String searchQuery  = "";
    private RecyclerView recyclerView;
    private ProgressBar progressBar, footerProgressBar;
    /**
     * Read in onPreExecute to choose between reloading from offset 0 and fetching the next page;
     * cleared whenever a load finishes.
     */
    private boolean loadingMore = false;
    private TextView noDataText;
    private String assessmentId = "";
    /**
     * Backing list for the adapter. Rows are appended only in onPostExecute, and the list is
     * cleared when search arguments arrive.
     */
    private ArrayList<QuestionBookMarkEntity> bookmarks = new ArrayList<>();
    private AssessmentStartTask itemTask;
    private String htmlHeader;
    private String jqueryJs = "";
    private String mathJaxJs = "";
    private String htmlFooter;
    /**
     * Set by loadNextPage and cleared when a load finishes, so binding the last row again while a
     * page is loading starts no second request.
     */
    private boolean isPaginating = false;
    private boolean isSearch = false;

    public int getSkip() {
        return skip;
    }

    /**
     * Stores the flag in a field because onPreExecute reads it on the main thread, then starts a
     * fresh task. The thread pool executor lets the task run alongside other AsyncTasks instead of
     * waiting on the serial queue.
     */
    public void loadBookmarks(boolean loadMore) {
        loadingMore = loadMore;
        if (bookmarkTask != null)
            bookmarkTask.cancel(true);
        bookmarkTask = new BookmarkLoadTask();
        bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        Resources resources = getResources();
        try {
            Bundle bundle = getArguments();
            // A SEARCH_QUERY argument marks this as a search; the load task then adds a queries
            // parameter holding the assessment id.
            if (bundle != null && bundle.containsKey("SEARCH_QUERY")) {
                isSearch = true;
                searchQuery = bundle.getString("SEARCH_QUERY");
                assessmentId = bundle.getString("ASSESSMENT_id", "");
                bookmarks.clear();
            }

            InputStream ins = resources.openRawResource(R.raw.question_bookmark);
            // Each raw resource is read whole into a buffer sized by available() and wrapped in a
            // script or style tag.
            byte[] b1 = new byte[ins.available()];
            ins.read(b1);
            bookmarkJs = "\n\n<script type=\"text/javascript\">\n\n" + new String(b1) + "\n</script>\n\n";
            ins.close();

            ins = resources.openRawResource(R.raw.jquery_min);
            b1 = new byte[ins.available()];
            ins.read(b1);
            jqueryJs = "\n\n<script type=\"text/javascript\">\n\n" + new String(b1) + "\n</script>\n\n";
            ins.close();


            ins = resources.openRawResource(R.raw.mathjax);
            b1 = new byte[ins.available()];
            ins.read(b1);
            mathJaxJs = "\n<script type=\"text/javascript\">\n" + new String(b1) + "\n</script>\n";
            ins.close();


            ins = resources.openRawResource(R.raw.bookmark);
            b1 = new byte[ins.available()];
            ins.read(b1);
            bookmarkCss = "<style type=\"text/css\">\n\n" + new String(b1) + "\n\n</style>";
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Header order: viewport meta, bookmark CSS, jQuery, the bookmark script, then MathJax
        // loaded from the app's assets with the TeX/MathML config.
        htmlHeader = "<html> <head>\n" +
                "\n" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" +
                "\n" +
                bookmarkCss + "\n" +
                "\n" +
                "\n" +
                "\n" +
                jqueryJs + "\n\n" +
                bookmarkJs + "\n\n" +
                "\n" +
                "\n" +
                "<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n" +
                "\n" +
                "\n" +
                "\n" +
                "</head><body>";

        // The inline MathJax script goes after the row body, so it runs once the question text is
        // in the page.
        htmlFooter = mathJaxJs + "</body>\n" + "\n" + "</html>";
        adapter = new BookmarkAdapter();
        recyclerView.setAdapter(adapter);
        // Loads only when the list is empty, so coming back to a fragment that already holds rows
        // does not fetch them again.
        if (bookmarks.size() == 0) {
            loadBookmarks(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating rows and for the second-login message.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_courses_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.course_items_list);
        progressBar = (ProgressBar) view.findViewById(R.id.course_progress_bar);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.course_footer_progress_bar);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);

        int columnsCount = getResources().getInteger(R.integer.store_courses_columns_count_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnsCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    /**
     * Cancels a pending question open. A bookmark load still running returns early in
     * onPostExecute once the fragment is no longer added.
     */
    @Override
    public void onDestroy() {
        if (itemTask != null)
            itemTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Runs one page request. onPreExecute fixes requestSkip, doInBackground fills the task's own
     * loaded list off the main thread, and onPostExecute merges that list into bookmarks. skip is
     * committed only on success, so a failed next-page request leaves it unchanged.
     */
    private class BookmarkLoadTask extends AsyncTask<Void, Void, String> {

        private int requestSkip;
        private final ArrayList<QuestionBookMarkEntity> loaded = new ArrayList<>();

        /**
         * Returns a status string: "true", "false", "no_internet", or the server's auth-mismatch
         * body.
         */
        @Override
        protected String doInBackground(Void... params) {
            // The fragment may already be detached by the time the task starts.
            if (getActivity() == null)
                return "false";
            boolean isOnline = Utility.isNetworkConnected(getActivity());
            if (isOnline) {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("type", "question");
                queryParams.put("limit", "100");
                queryParams.put("skip", requestSkip + "");
                HttpResponse response = null;

                if (assessmentId == null)
                    assessmentId = "";
                // The search filter is sent as a JSON string, e.g. {"assessmentId":"abc"}.
                if (isSearch) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("assessmentId", assessmentId);
                        queryParams.put("queries", json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    response = ApiClient.get("bookmark/get", queryParams);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Each data item becomes one entity, with the date taken from the nested
                        // $date value. A missing field throws JSONException, and the whole page
                        // then fails as "false".
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            QuestionBookMarkEntity entity = new QuestionBookMarkEntity();
                            entity.setCourseId(item.getString("courseId"));
                            entity.setCreatedDate(Utility.formatUtcDate(item.getJSONObject("createdDate").getString("$date")));
                            entity.setId(item.getString("_id"));
                            entity.setQuestionId(item.getString("itemId"));
                            entity.setQuestionText(item.getString("textSummary"));
                            entity.setQuizId(item.getString("assessmentId"));
                            entity.setQuizTitle(item.getString("quizeTitle"));
                            loaded.add(entity);
                        }
                        return "true";
                    } else if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    } else {
                        return "false";
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else
                return "no_internet";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment may have been removed while the request ran; its views are then left
            // alone.
            if (!isAdded() || getActivity() == null)
                return;
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingMore = false;
            // Shows the second-login message and closes the hosting activity.
            if (s.equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(context);
                getActivity().finish();
            } else if (s.equalsIgnoreCase("true")) {
                // New rows are appended and skip moves to the offset just loaded, which
                // loadNextPage uses to decide whether another page exists.
                bookmarks.addAll(loaded);
                skip = requestSkip;
                adapter.refreshItems();
                // The empty message appears only when the whole list is empty, not when a later
                // page returns nothing.
                if (adapter.getItemCount() == 0) {
                    noDataText.setText(appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"));
                    noDataText.setVisibility(View.VISIBLE);
                }

            } else {
                if (s.equals("no_internet")) {
                    Toast.makeText(getContext(), appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared for every outcome, so binding the last row again can retry a page that
            // failed.
            if (isPaginating) {
                isPaginating = false;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            if (loadingMore) {
                // The next offset is the last offset plus the page size, e.g. 0 becomes 100.
                requestSkip = skip + 100;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                requestSkip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads bookmarks directly; refreshItems redraws every row after a page is merged.
     */
    private class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rcHolder, final int position) {
            BookmarkViewHolder holder = (BookmarkViewHolder) rcHolder;
            holder.bind(bookmarks.get(position), position);
        }

        public void refreshItems() {
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(context).
                    inflate(R.layout.bookmark_webview_item, parent, false);
            return new BookmarkViewHolder(itemView);
        }

        /**
         * Each row owns a WebView that is loaded with a complete HTML page on every bind.
         */
        private class BookmarkViewHolder extends RecyclerView.ViewHolder {
            private final WebView webView;

            public BookmarkViewHolder(View itemView) {
                super(itemView);
                webView = (WebView) itemView.findViewById(R.id.webview);
            }

            public void bind(final QuestionBookMarkEntity entity, int position) {
                // Binding the final row is what triggers pagination.
                if (isLastItem(position) && !isPaginating) {
                    loadNextPage();
                }
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // Built from the quiz id, so relative links in the question text resolve under
                // that assessment's path.
                String baseUrl = "https://server.example/readerapi/assessments/" + entity.getQuizId() + "/";
                // Tapping the row's div calls bookmark.performClick(); the entity's id and quiz id
                // are also placed in data attributes. Entity values are inserted into the HTML as
                // they are.
                String contentBody = "<div onclick=\"bookmark.performClick()\" class=\"question_text\" data-id=\'" + entity.getId() + "\' data-quizid=\'" + entity.getQuizId() + "\'>\n" +
                        entity.getQuizTitle() +
                        "<div class=\"date\">" + entity.getCreatedDate()+
                        "</div><div class=\"question\">" +
                        entity.getQuestionText() + "</div>\n" +
                        "</div> ";
                String html = htmlHeader + contentBody +
                        htmlFooter;
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                // Registered under the name "bookmark" to match the onclick handler. Each bind
                // registers a new object holding the current entity, so a recycled row opens the
                // question it now shows.
                webView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void performClick() {
                        openQuestion(entity.getId());
                    }
                }, "bookmark");
            }
        }

        private boolean isLastItem(int position) {
            // True only for the final row, e.g. position 99 when 100 rows are loaded.
            return bookmarks.size() - 1 == position;
        }

        // Requests the next page only when the last page came back full
        private void loadNextPage() {
            // With skip 0 and 100 rows, 100 < 100 is false, so the next page loads; with 73 rows
            // it stops. After the second page skip is 100, so 200 rows are needed.
            if (bookmarks.size() < (getSkip() + 100)) {
                return;
            }
            isPaginating = true;
            loadBookmarks(true);
        }
    }

    /**
     * Called from the JavaScript bridge when a row is tapped; cancels any earlier open so only the
     * latest tap proceeds.
     */
    public void openQuestion(String itemId) {
        if (itemTask != null)
            itemTask.cancel(true);
        itemTask = new AssessmentStartTask(getActivity(), itemId);
        itemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
