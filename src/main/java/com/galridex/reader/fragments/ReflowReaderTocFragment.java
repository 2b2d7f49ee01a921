/*
 * Builds the table-of-contents tree for the reflowable reader and passes chapter taps on to the
 * hosting ReflowReaderActivity. onActivityCreated sets up a fresh store, builder, label map and
 * entry list, then starts TocLoadTask while the static tocDepth is 1. The task only fetches the
 * raw JSON: from the activity in offline mode, or from the server otherwise. Parsing happens in
 * onPostExecute on the main thread, just before the adapter is built. The activity receives the
 * ordered list of top-level "id#label" entries, then onTocLoaded.
 */
package com.galridex.reader.fragments;

import app.adapters.TreeViewAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.Utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import app.treeview.ItemList;
import app.treeview.LongTreeStore;
import app.treeview.TreeNodeBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflowReaderTocFragment extends Fragment implements TreeViewAdapter.TreeListener {
    /**
     * Static, so every instance shares it. It gates the load in onActivityCreated, is raised by
     * addBranchNodes to the deepest level reached, and is reset to 1 in onDestroyView.
     */
    private static int tocDepth = 1;
    private final Set<Long> expandedNodes = new HashSet<>();
    long lastNodeId = 1;
    public ProgressBar progressBar;
    // book toc related object
    private ItemList<Long> nodeTree = null;
    private TreeNodeBuilder<Long> nodeTreeBuilder = null;
    Map<Long, String> nodeLabels = new HashMap<>();
    private TreeViewList treeView;
    private TreeViewAdapter tocAdapter;
    private TocLoadTask tocLoadTask;
    private TreeViewAdapter.TreeListener tocListener;
    private ReflowReaderActivity readerActivity;

    /**
     * Holds only top-level entries, in document order, as "id#label" text. It is recreated in
     * onActivityCreated and passed to the activity after parsing.
     */
    private ArrayList<String> tocEntries = new ArrayList<>();

    /**
     * Recursively adds every entry of "branch" under parentNodeId, with depth counting top-level
     * entries as 1. A top entry with one nested level therefore sets tocDepth to 2. A
     * JSONException skips the remaining siblings at this level.
     */
    public void addBranchNodes(JSONObject tocNode, long parentNodeId, int depth) {

        depth++;

        // There is no cancellation check because, within this class, parseToc runs only from
        // onPostExecute, which a cancelled task does not reach.
        if (depth > tocDepth) {

            tocDepth = depth;
        }

        try {
            JSONArray branchNodes = new JSONArray(tocNode.getString("branch"));

            for (int i = 0; i < branchNodes.length(); i++) {

                JSONObject nodeObject = branchNodes.getJSONObject(i);
                lastNodeId++;
                nodeTreeBuilder.addChildNode(parentNodeId, lastNodeId);
                nodeLabels.put(lastNodeId, nodeObject.getString("id") + "#" + nodeObject.getString("label"));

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

    public void parseToc(String responseData) {
        try {
            JSONArray toc;
            // Offline JSON is a bare array. The server response is an object whose "toc" field
            // holds the array, e.g. {"toc":[...]}.
            if (ReflowReaderActivity.isOfflineMode) {
                toc = new JSONArray(responseData);
            } else {
                JSONObject tocInfo = new JSONObject(responseData);
                toc = tocInfo.getJSONArray("toc");
            }
            for (int i = 0; i < toc.length(); i++) {
                JSONObject tocNode = toc.getJSONObject(i);
                long tocNodeId = ++lastNodeId;
                nodeTreeBuilder.addNodeAtLevel(tocNodeId, 0);
                // Child entries go only into nodeLabels, not into tocEntries.
                tocEntries.add(tocNode.getString("id") + "#" + tocNode.getString("label"));
                nodeLabels.put(lastNodeId, tocNode.getString("id") + "#" + tocNode.getString("label"));

                if (!tocNode.isNull("branch")) {
                    addBranchNodes(tocNode, lastNodeId, 1);
                }
                // Collapsing each top entry after its subtree is added makes the list open showing
                // only the top level.
                nodeTree.collapseChildren(tocNodeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChapterUnavailable(String chapterId) {
        readerActivity.onChapterUnavailable(chapterId);
    }

    @Override
    public void onChapterClick(String s) {
        // The TOC is closed before the chapter opens.
        readerActivity.closeToc();
        readerActivity.openChapter(s);
    }

    @Override
    public boolean isChapterAvailable(String chpt) {
        return readerActivity.isChapterAvailable(chpt);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tocListener = this;
        LongTreeStore<Long> treeStore = new LongTreeStore<>();
        nodeTree = treeStore;
        nodeTreeBuilder = new TreeNodeBuilder<>(treeStore);
        nodeLabels = new HashMap<>();
        tocEntries = new ArrayList<>();
        treeView = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
        treeView.setDivider(null);
        // While another instance's load has left tocDepth above 1, no task starts here and this
        // tree stays empty.
        if (tocDepth == 1) {
            tocLoadTask = new TocLoadTask();
            // Plain execute runs on AsyncTask's default serial executor.
            tocLoadTask.execute(new String[]{getActivity().getIntent().getExtras().getString("BOOK_ID_EXIST")});
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readerActivity = (ReflowReaderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ff_toc_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.bs_booktoc_progress_bar);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (tocLoadTask != null) {
            tocLoadTask.cancel(true);
        }
        nodeTree = null;
        nodeTreeBuilder = null;
        treeView = null;
        tocAdapter = null;
        nodeLabels = null;
        tocDepth = 1;
        super.onDestroyView();
    }

    private class TocLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Carries the raw JSON from doInBackground to onPostExecute, where it is parsed.
         */
        private String tocJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... ebookId) {
            String resultMsg = null;
            // Offline JSON comes from the activity and skips the auth-mismatch check.
            if (ReflowReaderActivity.isOfflineMode) {
                resultMsg = readerActivity.getTocJson();
            } else {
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
                    // The auth-mismatch body is passed through so onPostExecute can show the login
                    // message and close the activity.
                    if (resultMsg.trim().equals("Auth token do not match")) {
                        return resultMsg;
                    }
                } else
                    return "false";
            }


            // Null or empty JSON yields "false", and nothing is parsed.
            if (resultMsg != null && !resultMsg.isEmpty()) {

                tocJson = resultMsg;
            } else {
                return "false";
            }

            return "true";
        }

        @Override
        protected void onPostExecute(String resultMsg) {
            super.onPostExecute(resultMsg);
            progressBar.setVisibility(View.GONE);
            if (resultMsg.trim().equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(readerActivity);
                readerActivity.finish();
            } else if (resultMsg.equals("true")) {
                // Parsing must finish before the adapter is built, because the adapter receives
                // the final tocDepth and label map.
                parseToc(tocJson);
                try {
                    tocAdapter = new TreeViewAdapter(readerActivity, expandedNodes, nodeTree, tocDepth, (HashMap<Long, String>) nodeLabels, "reflow");
                    tocAdapter.setTreeListener(tocListener);
                    treeView.setAdapter(tocAdapter);
                    treeView.setCollapsible(true);
                    // The entry list is handed over before onTocLoaded is called.
                    readerActivity.setTocEntries(tocEntries);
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
