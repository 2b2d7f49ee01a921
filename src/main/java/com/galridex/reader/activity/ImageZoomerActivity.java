/*
 * Shows one image or one HTML table fragment in a zoomable WebView. The launching intent supplies
 * either an image URL or table HTML, plus flags saying where the content comes from. onCreate
 * saves those flags in fields before it installs the client, because the request interceptor reads
 * them. Course content is decrypted through CourseDecryptManager, downloaded book content is
 * served by BookContentSession, and other requests go to the network as normal.
 */
package com.galridex.reader.activity;

import app.util.BookContentSession;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class ImageZoomerActivity extends AppCompatActivity {
    /**
     * When non-empty, every request the WebView makes is answered through decryption, whatever
     * isDownloaded says.
     */
    String courseId;
    String assessmentId;
    String coursePath;
    private boolean isDownloaded;
    String imgBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationLevel appLevel = ApplicationLevel.getInstance();

        // Blocks screenshots of this window when the application-level needsRefresh option is on,
        // and does so before the layout is set.
        if(appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_image_zoomer);

        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        // Expected on every launch. A non-empty value selects the table branch, and an empty one
        // selects the single-image branch.
        String htmlString = intent.getStringExtra("TABLE_HTML");
        String mCurrentBookIdExist = intent.getStringExtra("BOOK_ID_EXIST");

        if(intent.hasExtra("course_id")) {
            courseId = intent.getStringExtra("course_id");
            assessmentId = intent.getStringExtra("assessment_id");
            coursePath = intent.getStringExtra("course_path");
        }

        if(intent.hasExtra("IMG_BASE_URL")) {
            imgBaseUrl = intent.getStringExtra("IMG_BASE_URL");
        }

        WebView imgWebView = findViewById(R.id.image_zoomer_webview);

        imgWebView.getSettings().setSupportZoom(true);
        imgWebView.getSettings().setBuiltInZoomControls(true);
        imgWebView.getSettings().setDisplayZoomControls(false);
        imgWebView.getSettings().setLoadsImagesAutomatically(true);
        imgWebView.getSettings().setJavaScriptEnabled(true);
        imgWebView.getSettings().setAllowFileAccess(true);
        imgWebView.setWebViewClient(new WebViewClient() {
            // Both overloads route requests the same way. The WebResourceRequest version is used
            // on newer API levels and the String version on older ones.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                if (null == courseId || courseId.isEmpty()) {
                    return isDownloaded ? cachedResponse(request.getUrl().toString()) : super.shouldInterceptRequest(view, request);
                } else {
                    return decryptResponse(request.getUrl().toString());
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null == courseId || courseId.isEmpty()) {
                    return isDownloaded ? cachedResponse(url) : super.shouldInterceptRequest(view, url);
                } else {
                    return decryptResponse(url);
                }
            }

            private WebResourceResponse cachedResponse(String assetsPath) {
                return BookContentSession.getInstance().getResourceResponse(assetsPath);
            }

            private WebResourceResponse decryptResponse(String url) {
                // Inline data: URIs hold their own content, so returning null lets the WebView
                // read them directly.
                if (url.startsWith("data:")) {
                    return null;
                }
                // Removes percent-encoding before taking the last path segment as the file name;
                // for example ".../img/fig%201.png" gives "fig 1.png".
                String decodeUrl = URLDecoder.decode(url);
                String fileName = decodeUrl.substring(decodeUrl.lastIndexOf('/') + 1);
                try {
                    return CourseDecryptManager.getInstance(courseId, coursePath).getDecryptedResponse(decodeUrl, assessmentId, fileName);
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                // Returning null after a decryption error makes the WebView load the URL in its
                // normal way.
                return null;
            }
        });

        // Downloaded books link their stylesheets under the shared assets path, which the
        // cached-response interceptor serves. Online books link them under the book's own styles
        // path, which uses the BOOK_ID_EXIST extra.
        if (htmlString.length() > 0) {
            StringBuffer styleTag = new StringBuffer();
            ArrayList<String> cssFiles = intent.getStringArrayListExtra("CSS_FILE_NAMES");
            if (null != cssFiles && cssFiles.size() > 0) {
                if (isDownloaded) {
                    for (String css : cssFiles) {
                        styleTag.append("<link rel=\"stylesheet\" href='"
                                + "https://content.example/readerapi"
                                + "/assets/"
                                + css + "'/>");
                    }
                } else {
                    for (String css : cssFiles) {
                        styleTag.append("<link rel=\"stylesheet\" href='"
                                + "https://content.example/readerapi"
                                + "/books/"
                                + mCurrentBookIdExist
                                + "/styles/" + css
                                + "'/>");
                    }
                }
            }
            // The viewport opens the content at 1.5x zoom, and the stylesheet links go in the
            // head, before the table markup.
            String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n" + styleTag + "\n\n</head><body>"+htmlString+"</body></html>";
            // Relative image and style paths resolve against IMG_BASE_URL when it was given, and
            // against the default content base otherwise.
            imgWebView.loadDataWithBaseURL(imgBaseUrl != null ? imgBaseUrl : "https://content.example/readerapi/", html, "text/html", "UTF-8", null);

        } else {
            // The image is centred as a block element, and its src is the URL extra inserted as it
            // is.
            String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head><body><img style='display:block;margin:0 auto;' src='"+url+"'/></body></html>";
            imgWebView.loadDataWithBaseURL(imgBaseUrl != null ? imgBaseUrl : "https://content.example/readerapi/", html, "text/html", "UTF-8", null);
        }
    }
}
