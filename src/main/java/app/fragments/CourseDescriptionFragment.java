/*
 * Shows a course item's description as styled HTML in a nested-scrolling WebView.
 * onActivityCreated configures the WebView and reads a CSS resource. It then either fetches the
 * video description from the server, when the item is marked downloaded, or renders the
 * description passed in the arguments. Link taps go to Utility.openCustomTab, and
 * FullscreenChromeClient moves HTML video into a full-screen view over the activity's decor view.
 * onCreateView must run first because it creates webView.
 */
package app.fragments;

import app.util.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.NestedWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * The Class CourseDescriptionFragment.
 */
public class CourseDescriptionFragment extends Fragment {

    /**
     * The web view.
     */
    private NestedWebView webView;
    /**
     * Style block built in onActivityCreated and placed in the head of every page; it stays null
     * if reading the resource fails.
     */
    String cssStyle = null;


    /**
     * Instantiates a new description fragment.
     */
    public CourseDescriptionFragment() {
    }

    /**
     * Fetches the description in the background. Sample items use the unauthenticated preview
     * endpoint; others use the authenticated endpoint with apiVersion 2. The result is either
     * description HTML or a status string, and onPostExecute renders it.
     */
    private void loadVideoDescription(String courseId, String videoId, boolean isSample) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                if (Utility.isNetworkConnected(getActivity())) {
                    // Given a value before the try; because both catch blocks return, auth is
                    // always a response after it.
                    HttpResponse auth = new HttpResponse("", Utility.retryCount);
                    Map<String, String> queryParams = new HashMap<>();
                    try {
                        if (isSample)
                            auth = ApiClient.get("preview/courses/" + courseId + "/videos/" + videoId + "/get", queryParams);
                        else {
                            queryParams.put("apiVersion", "2");
                            auth = ApiClient.getAuthenticated("courses/" + courseId + "/videos/" + videoId + "/get", queryParams, true);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "false";
                    }

                    // The body is checked for the auth mismatch before the status code.
                    if (auth.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    } else if (auth.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONObject jobj = new JSONObject(auth.getBody());
                            JSONObject resource = jobj.getJSONObject("galridex:resource");
                            // Returns an empty string when the resource object has no description
                            // field.
                            return resource.optString("galridex:description", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "false";
                        }
                    } else {
                        return "false";
                    }
                } else
                    return "no_internet";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An empty description or any status string falls back to a fixed "No description
                // found." page.
                if (s.isEmpty() || s.equalsIgnoreCase("no_internet") || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("Auth token do not match")) {
                    s = "<html><body>No description found.</body></html>";
                    webView.loadDataWithBaseURL("https://server.example/readerapi/", s, "text/html", "UTF-8", null);

                } else {
                    // Uses the same wrapper as the local path, with the CSS block in the head.
                    s = "<html> <head>\n"
                            + "\n"
                            + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n"
                            + "" + cssStyle + "\n"
                            + "</head><body>" + s
                            + "</body></html>";
                    String siteUrl = ApplicationLevel.getInstance().getDomainName();
                    if (!siteUrl.contains("http")) {
                        siteUrl = "https://" + siteUrl;
                    }
                    webView.loadDataWithBaseURL(siteUrl, s, "text/html", "UTF-8", null);
                }
            }
        }.execute(null, null, null);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Lets an https base page load http resources that appear in description HTML.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        try (InputStream inputStream = getResources().openRawResource(R.raw.course_activity_css)) {
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            cssStyle = "<style type=\"text/css\">\n" + "\n" + new String(b) + "\n" + "\n</style>";
            // Replaces each backslash-escaped quote (\") in the CSS with &quot;.
            cssStyle = cssStyle.replaceAll("\\\\\"", "&quot;");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // URLs that the custom-tab helper handles are consumed; all others fall back to the
        // default WebView behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Utility.openCustomTab(url, requireContext())) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new FullscreenChromeClient());
        Bundle bundle = getArguments();
        String desc = "";
        String courseId = "";
        String itemId = "";
        boolean isSample = false;
        boolean isItemDownloaded = false;
        if (bundle != null) {
            desc = bundle.getString("ITEM_DESCRIPTION");
            courseId = bundle.getString("COURSE_ID");
            itemId = bundle.getString("ITEM_ID");
            isSample = bundle.getBoolean("IS_SAMPLE");
            isItemDownloaded = bundle.getBoolean("IS_ITEM_DOWNLOADED");
        }

        // Downloaded items fetch their description from the server. All other items use the text
        // passed in the arguments.
        if (isItemDownloaded) {
            loadVideoDescription(courseId, itemId, isSample);
        } else {
            // An empty description becomes localized "no description" text.
            if (desc != null && desc.isEmpty()) {
                desc = ApplicationLevel.getInstance().getLocalizedString(R.string.nodescavailable, "nodescavailable");
            }
            String descHtml = "<html> <head>\n"
                    + "\n"
                    + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n"
                    + "" + cssStyle + "\n"
                    + "</head><body>" + desc
                    + "</body></html>";

            String siteUrl = ApplicationLevel.getInstance().getDomainName();
            if (!siteUrl.contains("http")) {
                siteUrl = "https://" + siteUrl;
            }
            webView.loadDataWithBaseURL(siteUrl, descHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Saves the UI visibility and requested orientation before showing full-screen video, and
     * restores both when the video is hidden.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        private View customView;
        private int originalOrientation;
        private int originalUiVisibility;
        private CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Poster shown before a video starts, decoded from a fixed resource id.
            return BitmapFactory.decodeResource(getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            getActivity().setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one view is shown hides the current view instead.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            this.originalUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getActivity().getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive full-screen flags hide the status and navigation bars, with layout kept
            // stable.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_webview, container, false);
        webView = (NestedWebView) view.findViewById(R.id.webview);
        // UTF-8 is the default text encoding; nested scrolling lets the page scroll inside a
        // scrolling parent.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setNestedScrollingEnabled(true);
        return view;
    }

}
