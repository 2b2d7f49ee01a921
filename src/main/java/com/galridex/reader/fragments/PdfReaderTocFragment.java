/*
 * Builds the collapsible table-of-contents tree for the PDF reader and passes chapter taps on to
 * the hosting PdfReaderActivity. onAttach stores the activity. onActivityCreated then creates a
 * fresh tree store, builder and label map, and starts loading. In preview mode it first fetches
 * the book description and loads the TOC only when that succeeds; otherwise it loads the TOC
 * directly. TocLoadTask gets the TOC JSON from the server (preview) or from the activity, and
 * flattens it into numbered nodes with parseToc and addBranchNodes on the background thread.
 * onPostExecute hands the tree, labels and deepest level to a TreeViewAdapter. onDestroyView
 * cancels both tasks and resets the shared depth.
 */
package com.galridex.reader.fragments;

import app.adapters.TreeViewAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.PdfReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import app.treeview.ItemList;
import app.treeview.LongTreeStore;
import app.treeview.TreeNodeBuilder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfReaderTocFragment extends Fragment implements TreeViewAdapter.TreeListener {
    /**
     * Static, so every instance shares it. It also gates loading: loadToc only starts a task while
     * it is 1. Parsing any branch raises it unless that load was cancelled, and onDestroyView puts
     * it back to 1.
     */
    private static int tocDepth = 1;
    /**
     * Handed to TreeViewAdapter as its set of expanded node ids; this class only creates it.
     */
    private final Set<Long> expandedNodes = new HashSet<>();
    /**
     * Source of node ids. It is pre-incremented before each use, so the first node gets 2 and ids
     * follow depth-first order. It is never reset, so a second load in the same instance continues
     * numbering from where the first stopped.
     */
    long lastNodeId = 1;
    public static ProgressDialog progressDialog;
    public ProgressBar progressBar;
    // book toc related object
    private ItemList<Long> nodeTree = null;
    private TreeNodeBuilder<Long> nodeTreeBuilder = null;
    /**
     * Node id to "id#label" text, e.g. id "c3" and label "Intro" give "c3#Intro". It is cast to
     * HashMap when the adapter is built, so it must stay a HashMap.
     */
    Map<Long, String> nodeLabels = new HashMap<>();
    private TreeViewList treeView;
    private TreeViewAdapter tocAdapter;
    /**
     * Both task references are kept only so onDestroyView can cancel them.
     */
    private TocLoadTask tocLoadTask;
    private DescriptionLoadTask descriptionTask;
    private TreeViewAdapter.TreeListener tocListener;
    private PdfReaderActivity readerActivity;
    private SessionManager userSession;
    /**
     * Stays null unless the session has a country; only then is it sent as a query parameter.
     */
    private String country;

    /**
     * The book id comes from the "BOOK_ID_EXIST" intent extra and is the task's single argument.
     * Running on the thread pool executor keeps the task from queueing behind other AsyncTasks on
     * the default serial executor.
     */
    private void loadToc() {

        if (tocDepth == 1) {
            tocLoadTask = new TocLoadTask();
            tocLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
        }
    }

    /**
     * Recursively adds every entry of tocNode's "branch" array as children of parentNodeId. depth
     * is the parent's level, counting top-level entries as 1. A top entry with children and
     * grandchildren therefore raises tocDepth to 3.
     */
    public void addBranchNodes(JSONObject tocNode, long parentNodeId, int depth) {

        depth++;

        // A cancelled load can still be parsing after onDestroyView has reset tocDepth. Skipping
        // the raise then keeps tocDepth at 1, so loadToc can start a later load.
        if (depth > tocDepth && (tocLoadTask == null || !tocLoadTask.isCancelled())) {

            tocDepth = depth;
        }

        try {
            // If a JSONException occurs here or inside the loop, the remaining siblings at this
            // level are skipped, but nodes already added stay in the tree.
            JSONArray branchNodes = new JSONArray(tocNode.getString("branch"));

            for (int i = 0; i < branchNodes.length(); i++) {

                JSONObject nodeObject = branchNodes.getJSONObject(i);
                lastNodeId++;
                nodeTreeBuilder.addChildNode(parentNodeId, lastNodeId);
                nodeLabels.put(lastNodeId, nodeObject.getString("id") + "#" + nodeObject.getString("label"));

                // isNull is true both for a missing key and for JSON null, so either makes the
                // entry a leaf.
                if (!nodeObject.isNull("branch")) {
                    addBranchNodes(nodeObject, lastNodeId, depth);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of top-level entries. Each entry goes in at level 0, its subtree is
     * added, and its children are then collapsed, so the list first shows only the top level. Any
     * exception stops the remaining entries but keeps the partial tree, and the caller still
     * reports success.
     */
    public void parseToc(String responseData) {
        try {
            JSONArray toc = new JSONArray(responseData);

            for (int i = 0; i < toc.length(); i++) {
                JSONObject tocNode = toc.getJSONObject(i);
                // The id is captured because the recursive call advances lastNodeId before
                // collapseChildren needs this node's id.
                long tocNodeId = ++lastNodeId;
                nodeTreeBuilder.addNodeAtLevel(tocNodeId, 0);
                nodeLabels.put(lastNodeId, tocNode.getString("id") + "#" + tocNode.getString("label"));

                if (!tocNode.isNull("branch")) {
                    addBranchNodes(tocNode, lastNodeId, 1);
                }
                nodeTree.collapseChildren(tocNodeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChapterUnavailable(String nodeId) {
        readerActivity.onChapterUnavailable();
    }

    @Override
    public void onChapterClick(String s) {
        readerActivity.openChapter(s);
    }

    @Override
    public boolean isChapterAvailable(String chpt) {
        return readerActivity.isChapterAvailable(chpt);
    }

    /**
     * Depends on onAttach having set readerActivity. The builder writes into the same store that
     * nodeTree reads, so nodes added by parsing appear in the tree given to the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tocListener = this;
        userSession = SessionManager.getInstance(readerActivity);
        if (userSession.hasCountry()) {
            country = userSession.getCountry();
        }
        LongTreeStore<Long> treeStore = new LongTreeStore<>();
        nodeTree = treeStore;
        nodeLabels = new HashMap<>();
        nodeTreeBuilder = new TreeNodeBuilder<>(treeStore);
        // The tree view is looked up in the activity's layout, not in the view returned by
        // onCreateView.
        treeView = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
        treeView.setDivider(null);
        // In preview mode the description task must finish first. It sets the store book and
        // sample section ids on the activity, and its onPostExecute is what calls loadToc.
        if (PdfReaderActivity.isPreviewMode) {
            descriptionTask = new DescriptionLoadTask();
            descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadToc();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readerActivity = (PdfReaderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ff_toc_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.bs_booktoc_progress_bar);
        return view;
    }

    /**
     * Resetting tocDepth lets the next loadToc start. A task cancelled here runs onCancelled
     * instead of onPostExecute, so it does not build an adapter from the fields nulled here.
     */
    @Override
    public void onDestroyView() {
        progressDialog = null;
        nodeTree = null;
        nodeTreeBuilder = null;
        treeView = null;
        tocAdapter = null;
        nodeLabels = null;
        tocDepth = 1;
        if (descriptionTask != null) {
            descriptionTask.cancel(true);
        }
        if (tocLoadTask != null) {
            tocLoadTask.cancel(true);
        }
        super.onDestroyView();
    }


    /**
     * Requests the book description with detailed=true plus the country when known. On status 200
     * it stores the parsed store book and the "sampleSectionIds" array from the first "data"
     * element on the activity. It returns "true" only when all of that parses, and "no_data"
     * otherwise.
     */
    private class DescriptionLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Initial response object, so the status check below has something to read if
            // ApiClient.get throws.
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);

            Map<String, String> Parames = new HashMap<String, String>();
            Parames.put("detailed", "true");
            if (country != null) {
                Parames.put("country", country);
            }
            try {
                String bookWebUrl = getActivity().getIntent().getStringExtra("BOOK_WEB_URL");
                // URL-encoding keeps the web URL as one path segment. For example, "my book/1"
                // becomes "my+book%2F1".
                httpResponse = ApiClient.get("books/description/" + URLEncoder.encode(bookWebUrl, "UTF-8"), Parames);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject electronicEditions = new JSONObject(httpResponse.getResponse());
                    JSONObject userData = electronicEditions.getJSONArray("data").getJSONObject(0);
                    readerActivity.setStoreBook(Utility.parseStoreBook(userData, "eBooks", country));
                    JSONArray sampleSectionIds = userData.getJSONArray("sampleSectionIds");
                    readerActivity.setSampleSectionIds(sampleSectionIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "no_data";
                }
                return "true";
            } else {
                return "no_data";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // A result other than "true" shows a toast, and the TOC is never loaded.
            if (message.equals("true")) {
                loadToc();
            } else {
                Toast.makeText(readerActivity, readerActivity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns "true" after parsing, "false" on any failure, or the raw auth-mismatch text, which
     * onPostExecute treats separately.
     */
    private class TocLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... ebookId) {

            String resultMsg = null;

            // Only preview mode fetches from the server; otherwise the TOC JSON already held by
            // the activity is parsed.
            if (PdfReaderActivity.isPreviewMode) {

                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> Parames = new HashMap<String, String>();


                try {

                    httpResponse = ApiClient.get("/books/" + ebookId[0] + "/toc", Parames);
                } catch (IllegalStateException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

                if (httpResponse.getStatusCode() == 200) {

                    resultMsg = httpResponse.getResponse();
                    // The auth-mismatch body is returned as-is so onPostExecute can show the login
                    // message and close the activity.
                    if (resultMsg.trim().equals("Auth token do not match")) {
                        return resultMsg;
                    }
                    // "chapterIds" is read before "toc". If either is missing, the JSONException
                    // path returns "false" before anything is parsed. resultMsg is then replaced
                    // with just the "toc" array text, because parseToc expects a bare array.
                    try {
                        JSONObject sectionInfo = new JSONObject(resultMsg);
                        JSONArray chapters = sectionInfo.getJSONArray("chapterIds");
                        readerActivity.setChapterIds(chapters);
                        resultMsg = new JSONObject(httpResponse.getResponse()).getJSONArray("toc").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else {
                    return "false";
                }
            } else {
                resultMsg = readerActivity.getTocJson();
            }

            // Null or empty JSON yields "false" without parsing.
            if (resultMsg != null && !resultMsg.isEmpty()) {

                parseToc(resultMsg);
            } else {
                return "false";
            }

            return "true";
        }

        @Override
        protected void onPostExecute(String resultMsg) {

            super.onPostExecute(resultMsg);

            progressBar.setVisibility(View.GONE);

            // The auth check comes before the "true" check because that response is neither "true"
            // nor "false".
            if (resultMsg.trim().equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(readerActivity);
                readerActivity.finish();
            } else if (resultMsg.equals("true")) {

                try {

                    // tocDepth is read here, after parsing, so the adapter gets the deepest level
                    // reached. onTocLoaded is called only after the adapter is attached.
                    tocAdapter = new TreeViewAdapter(readerActivity, expandedNodes, nodeTree, tocDepth, (HashMap<Long, String>) nodeLabels, "pdf");
                    tocAdapter.setTreeListener(tocListener);
                    treeView.setAdapter(tocAdapter);
                    treeView.setCollapsible(true);
                    readerActivity.onTocLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(readerActivity, readerActivity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(readerActivity, readerActivity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }

        }
    }
}
