/*
 * Signs the user in through a single sign-on web page and then exchanges the returned token for an
 * app session. onCreate loads the sign-in URL with a returnurl pointing at the session host's
 * /login/ path, or loads a logout URL instead when one is passed. When the WebView is about to
 * follow a redirect to that host carrying ssoToken, the token is saved, cookies are copied, and
 * SsoLoginTask runs the login and profile requests off the main thread. Its string result then
 * decides whether the app opens a course page, billing, Home or the login screen, or just closes.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Sign-in page from the "URL" extra; onCreate appends a returnurl parameter to it before
     * loading.
     */
    private String url;
    private String loginUrl;
    /**
     * Session host, used both to build the return URL and to recognise the redirect that carries
     * the token.
     */
    private String host;
    /**
     * Navigation extras from the launching screen, read only after a successful login to choose
     * the next screen.
     */
    private String isCartReady, goToTab, courseWebUrl;
    private SessionManager userSession;
    private ApplicationLevel applicationLevel;

    @Override
    public void onBackPressed() {
        // When nothing else is in the task, backing out would leave the app, so Home is opened
        // first on the last used tab.
        if (Utility.isOnlyActivityInStack(this)) {
            Intent ii = new Intent(SSOActivity.this, HomeActivity.class);
            ii.putExtra("GO_TO_TAB", Utility.getLastTab(SSOActivity.this));
            startActivity(ii);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        userSession = SessionManager.getInstance(SSOActivity.this);
        applicationLevel = ApplicationLevel.getInstance();

        final Intent intent = getIntent();
        isCartReady = intent.getStringExtra("IS_CART_READY");
        goToTab = intent.getStringExtra("GO_TO_TAB");
        url = intent.getStringExtra("URL");
        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        }

        host = userSession.getHost();
        // The sign-in page is told to come back here, which is why the redirect check compares
        // against this same host.
        loginUrl = "https://" + host + "/login/";

        final WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        final WebChromeClient mWebChromeClient = new WebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The favicon is not passed on; the bar is shown on every page start and hidden in
                // onPageFinished.
                super.onPageStarted(view, url, null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of continuing it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The login page redirects back to the host with the SSO token appended
                if (host.equalsIgnoreCase(Uri.parse(url).getHost()) && url.contains("?ssoToken=")) {
                    // For a query part such as "?ssoToken=abc&x=1#f", the first split keeps
                    // "abc&x=1#f" and the second cuts at the first & or #, leaving "abc". The
                    // check above needs ssoToken to be the first query parameter.
                    final String ssoToken = url.split("\\?ssoToken=", 2)[1].split("[&#]")[0];
                    userSession.setSsoToken(ssoToken);
                    // The page is hidden while the background login runs, so the user never sees
                    // the redirect target load.
                    webView.setVisibility(View.GONE);
                    final String cookie = cookieManager.getCookie(url);
                    // Cookies for the redirect URL are copied to a fixed registration endpoint, so
                    // WebView requests there carry the same cookies.
                    cookieManager.setCookie("https://eaccount.partner.example/clientregistration", cookie);
                    // Uses the thread pool so the login does not wait behind other AsyncTasks;
                    // returning true stops the WebView from loading the redirect itself.
                    new SsoLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Flushes the WebView cookies to storage once each page finishes.
                CookieSyncManager.getInstance().sync();
                progressBar.setVisibility(View.GONE);

                // In logout mode, the end of a page load counts as done, so Home is opened and
                // this screen closes.
                if (intent.hasExtra("LOGOUT_URL")) {
                    Intent hIntent = new Intent(SSOActivity.this, HomeActivity.class);
                    hIntent.putExtra("GO_TO_TAB", Utility.getLastTab(SSOActivity.this));
                    startActivity(hIntent);
                    finish();
                }
            }
        });

        if (intent.hasExtra("LOGOUT_URL")) {
            webView.loadUrl(intent.getStringExtra("LOGOUT_URL"));
        } else {
            // Joins with & when the URL already has a query and with ? otherwise. The one-argument
            // URLEncoder.encode uses the default charset. Without LOGOUT_URL, the "URL" extra must
            // be present.
            String fullUrl = url.contains("?") ? url + "&returnurl=" + URLEncoder.encode(loginUrl) : url + "?returnurl=" + URLEncoder.encode(loginUrl);
            webView.loadUrl(fullUrl);
        }
    }

    /**
     * Returns "login" when no token is stored, "true" after both requests succeed, "403" for a
     * rejected login, and "false" in every other case. onPostExecute acts on each of these.
     */
    public class SsoLoginTask extends AsyncTask<Void, Void, String> {

        /**
         * Set on the background thread only for a 403, then read on the main thread in
         * onPostExecute.
         */
        String errorMessage;

        @Override
        protected String doInBackground(Void... voids) {

            // If the post throws, this placeholder is what gets checked, so
            // Utility.DEFAULT_RESPONSE_CODE decides which branch follows.
            HttpResponse httpResponse = new HttpResponse("", Utility.DEFAULT_RESPONSE_CODE);
            final Map<String, String> postParams = new HashMap<>();

            // With no token there is nothing to exchange, and onPostExecute turns this into a
            // login-again message.
            if (userSession.getSsoToken().isEmpty()) {
                return "login";
            }

            // The token goes in the email field with an empty password; the SSOTOKEN group marks
            // it as a token login.
            postParams.put("email", userSession.getSsoToken());
            postParams.put("password", "");
            postParams.put("group", "SSOTOKEN");
            postParams.put("app", "android");
            postParams.put("deviceId", Utility.getDeviceId(SSOActivity.this));
            postParams.put("model", applicationLevel.getDeviceModel());
            postParams.put("osversion", applicationLevel.getOsVersion());

            try {
                httpResponse = ApiClient.post("login", postParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // getString throws if _id, userId or authToken is missing, and the outer catch
                // turns that into "false". optString gives "" for the optional tokens.
                if (httpResponse.getStatusCode() == 200) {

                    JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                    String userName = "";
                    if (jsonObject.has("userEmail")) {
                        userName = jsonObject.getString("userEmail");
                    }
                    applicationLevel.setUserRecordId(jsonObject.getString("_id"));
                    applicationLevel.setUserId(jsonObject.getString("userId"));
                    applicationLevel.setAuthToken(jsonObject.getString("authToken"));
                    applicationLevel.setMicroserviceAuthToken(jsonObject.optString("microserviceAuthToken"));
                    applicationLevel.setCommunityToken(jsonObject.optString("communityToken"));

                    if (jsonObject.has("booksLastReadLocation")) {
                        userSession.setBooksLastReadLocation(jsonObject.getJSONObject("booksLastReadLocation").toString());
                    }

                    // Downloaded books take precedence; downloaded courses are stored only when
                    // the response has no books.
                    if (jsonObject.has("downloadedBooks")) {
                        userSession.setDownloadedBooks(jsonObject.getJSONArray("downloadedBooks").toString());
                        userSession.syncDownloadedBooks(SSOActivity.this, jsonObject.getString("userId"));
                    } else if (jsonObject.has("downloadedCourses")) {
                        JSONArray jArray = jsonObject.getJSONArray("downloadedCourses");
                        userSession.setDownloadedCourses(jArray.toString());
                    }

                    // The cleared map serves as empty query parameters. "true" needs this profile
                    // fetch to succeed as well, even though the tokens above are already stored by
                    // this point.
                    try {
                        postParams.clear();
                        httpResponse = ApiClient.get("/user/getById", postParams);
                        if (httpResponse.getStatusCode() == 200) {
                            userSession.setUserProfile(httpResponse.getBody());
                            // userName is userEmail, or "" when absent; a missing phone is stored
                            // as "".
                            userSession.saveUserDetails(userName, "",
                                    jsonObject.optString("phone", ""), "",
                                    applicationLevel.getUserId(), applicationLevel.getSessionId());
                            Utility.onUserLoggedIn(userSession.getUserDetails());
                            return "true";
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (httpResponse.getStatusCode() == 403) {
                    JSONObject errorObj = new JSONObject(httpResponse.getBody());
                    errorMessage = errorObj.getString("message");
                    return "403";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on any other status code, a parse failure, or a failed profile request.
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equalsIgnoreCase("login")) {
                    userSession.setLoginMessage(applicationLevel.getLocalizedString(R.string.login_again_msg, "login_again_msg"));
                    finish();
                } else if (result.equalsIgnoreCase("true")) {
                    Intent lActivityIntent;
                    // Priority order is course web URL first, then a ready cart, then Home.
                    if (courseWebUrl != null && !courseWebUrl.isEmpty()) {
                        lActivityIntent = Utility.getCourseWebIntent(SSOActivity.this);
                        lActivityIntent.putExtra("COURSE_WEB_URL", courseWebUrl);
                        // CLEAR_TASK together with NEW_TASK replaces the whole task, so Back
                        // cannot return to the sign-in flow.
                        lActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        SSOActivity.this.startActivity(lActivityIntent);
                        finish();
                    } else if ("true".equals(isCartReady)) {
                        // If cart in ready start billing details screen
                        lActivityIntent = new Intent(SSOActivity.this,
                                BillingDetailsActivity.class);
                        lActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        SSOActivity.this.startActivity(lActivityIntent);
                        finish();

                    } else {
                        lActivityIntent = new Intent(SSOActivity.this,
                                HomeActivity.class);

                        // With no requested tab, Home reopens the last tab the user had selected.
                        if (goToTab == null || goToTab.isEmpty()) {
                            goToTab = Utility.getLastTab(SSOActivity.this);
                        }

                        lActivityIntent.putExtra("GO_TO_TAB",
                                goToTab);
                        lActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        SSOActivity.this.startActivity(lActivityIntent);
                        finish();
                    }
                } else if (result.equalsIgnoreCase("false")) {
                    // Closes quietly after clearing any pending login message.
                    userSession.setLoginMessage("");
                    finish();
                } else if(result.equals("403")) {
                    // Skips the redirect if the activity is already closing.
                    if (isFinishing()) return;

                    final Intent intent = new Intent(SSOActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IS_CART_READY", "false");
                    intent.putExtra("GO_TO_TAB", goToTab);
                    intent.putExtra("ERROR_MESSAGE", errorMessage);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
