/*
 * Shows the HTML description of a store item in a WebView, fetching it from the server when it is
 * not already held. onCreateView finds the WebView and progress bar. onActivityCreated then reads
 * the item URL and type from the arguments and either renders a description restored from saved
 * state or starts DescriptionLoadTask. The task builds a type-specific request path and parses the
 * first entry of the response's "data" array into a BookEntity, and onPostExecute renders its
 * description or a localized no-data message. The description field is set by the task, saved in
 * onSaveInstanceState and read back on recreation, so a restored fragment does not refetch.
 */
package app.fragments;

import app.util.Utility;
import app.util.SessionManager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class BookDescriptionFragment extends Fragment {

    private String description = "";
    private String itemUrl = "", itemType = "";
    private BookEntity book;
    private ProgressBar progressBar;
    private WebView webView;
    private String country;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        SessionManager prefs = SessionManager.getInstance(getActivity());

        // country stays null when no default country is set, and then the request carries no
        // country parameter.
        if (prefs.isDefaultCountryCodeSet()) {
            country = prefs.getCountryCode();
        }

        Bundle args = getArguments();
        if (args != null) {
            itemUrl = args.getString("ITEM_WEB_URL");
            itemType = args.getString("ITEM_TYPE");
        }

        if (savedInstanceState != null) {
            description = savedInstanceState.getString("DESCRIPTION");
        }

        // A restored non-empty description is rendered at once with no network call; getString
        // gives null for a missing key, hence the null check. This relies on onCreateView having
        // already assigned webView.
        if (description != null && description.length() > 0) {
            webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        } else {
            new DescriptionLoadTask().execute(itemUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.bookstore_book_description_fragment, container, false);

        webView = (WebView) rootView
                .findViewById(R.id.bookstore_book_description_textview);

        progressBar = (ProgressBar) rootView.findViewById(R.id.description_progress_bar);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("DESCRIPTION", description);
    }

    private class DescriptionLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... resourceUrl) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> params = new HashMap<String, String>();
            // An item type outside the four matched below leaves urlType empty, so the request
            // path is only the encoded item URL.
            String urlType = "";
            if (country != null) {
                params.put("country", country);
            }

            if (itemType.equalsIgnoreCase("eBooks")) {
                urlType = "books/description/";
            } else if (itemType.equalsIgnoreCase("assessments")) {
                urlType = "assessments/description/";
            } else if (itemType.equalsIgnoreCase("packages")) {
                urlType = "packages/description/";
            } else if (itemType.equalsIgnoreCase("videos")) {
                urlType = "videos/description/";
            }
            try {
                // Encoding escapes characters such as '/' so the item URL sits in the path as one
                // segment; for example "a/b" becomes "a%2Fb". If the call throws, response keeps
                // the object built above and the status check decides the result.
                response = ApiClient.get(urlType + URLEncoder.encode(resourceUrl[0], "UTF-8"), params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject bookResp = new JSONObject(response.getResponseBody());
                    // An empty "data" array makes getJSONObject(0) throw, which the catch turns
                    // into "false".
                    JSONObject object = bookResp.getJSONArray("data").getJSONObject(0);
                    book = Utility.parseStoreBook(object, itemType, country);
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result.equals("true")) {
                description = book.getDescription();
                // A description of "{}" counts as empty, like null or zero length, and gets the
                // no-data message.
                if (description != null && description.length() > 0 &&
                        !description.equals("{}")) {
                    webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                } else {
                    webView.loadDataWithBaseURL(null,
                            ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"),
                            "text/html", "UTF-8", null);
                }
            } else {
                webView.loadDataWithBaseURL(null,
                        ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"),
                        "text/html", "UTF-8", null);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

    }
}
