/*
 * Shows a Contact Us page in a WebView and lets that page upload files or camera captures.
 * onCreate chooses the URL from organisation options and configures the WebView. It installs
 * ContactWebViewClient to route links and FileChooserChromeClient to answer permission and
 * file-chooser requests. A chooser request stores the page's callback in fileUploadCallback and
 * starts request 1, and onActivityResult later hands the picked URIs, or a capture file path, back
 * through that callback and clears it. cameraImagePath carries the capture file location from the
 * chooser to the result.
 */
package com.galridex.reader.home.activities;

import app.util.Utility;
import app.util.SessionManager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactUsActivity extends BaseActivity {

    private WebView webView;

    private ProgressBar progressBar;
    /**
     * Holds a "file:"-prefixed path to the most recently prepared capture file. onActivityResult
     * falls back to it when the result intent carries no URI.
     */
    private String cameraImagePath = null;
    private String url;
    /**
     * The page's pending upload callback. It is non-null only between a shown chooser and its
     * result, and must be answered exactly once, with null when cancelled.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    /**
     * createTempFile appends a unique suffix after "img_<timestamp>_" and creates an empty .jpg in
     * the app's external pictures folder, for the camera app to write into.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String videoFileName = "file_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile(videoFileName, ".3gp", storageDir);
    }

    /**
     * Passes a download URL to whatever app handles ACTION_VIEW for it.
     */
    private void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));

        startActivity(intent);

    }

    private class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Page requests for resources such as camera or microphone are granted only when their
            // origin has the same host and scheme as the loaded url, compared without case. A page
            // from the same host over http while url is https is denied.
            if (isPageOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        private boolean isPageOrigin(Uri origin) {
            if (origin == null || url == null) {
                return false;
            }
            Uri pageUri = Uri.parse(url);
            String pageHost = pageUri.getHost();
            String pageScheme = pageUri.getScheme();
            return pageHost != null && pageHost.equalsIgnoreCase(origin.getHost())
                    && pageScheme != null && pageScheme.equalsIgnoreCase(origin.getScheme());
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            boolean retValue;

            //Check permissions and request them if needed
            if (checkPermissions()) {
                boolean allowCameraCapture = false;

                String[] acceptsValues = fileChooserParams.getAcceptTypes();

                // Video capture is offered when any file or a video is accepted
                outer:
                for(String currentAcceptString : acceptsValues) {
                    String[] acceptsSplit = currentAcceptString.split(", ?+");

                    for(String current : acceptsSplit) {
                        switch (current) {
                            case "*/*":
                                allowCameraCapture = true;
                                break outer;
                            case "video/*":
                                allowCameraCapture = true;
                                break;
                        }
                    }
                }

                // A request listing no accept types at all is treated like one that accepts
                // anything.
                if (fileChooserParams.getAcceptTypes().length == 0) {
                    allowCameraCapture = true;
                }

                //Prepare for image capture
                Intent takePictureIntent = null, takeVideoIntent = null;

                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //Ensure there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    //Create the file where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                    } catch (IOException ex) {
                        //Error occurred while creating the file
                    }
                    //Continue only if the file has been created
                    if (photoFile != null) {
                        // The camera app receives a content URI from the app's FileProvider, while
                        // cameraImagePath keeps the plain file path for use in onActivityResult.
                        cameraImagePath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ContactUsActivity.this, "com.galridex.kautilya.reader.provider", photoFile));
                    } else {
                        cameraImagePath = null;
                        takePictureIntent = null;
                    }
                }

                if (allowCameraCapture) {
                    takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {

                        File videoFile = null;
                        try {
                            videoFile = createVideoFile();
                        } catch (IOException ex) {
                            //Error occurred while creating the file
                        }

                        if (videoFile != null) {
                            // When video capture is also prepared, this replaces the photo path. A
                            // capture result with no URI then resolves to the video file.
                            cameraImagePath = "file:" + videoFile.getAbsolutePath();
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ContactUsActivity.this, "com.galridex.kautilya.reader.provider", videoFile));
                        } else {
                            cameraImagePath = null;
                            takeVideoIntent = null;
                        }
                    }
                }

                //Prepare for file browsing
                Intent contentSelectionIntent;

                contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                //Combine the intents
                Intent[] intentArray;
                // Capture intents that could not be prepared are left out, so the chooser offers
                // between zero and two capture options beside the gallery picker.
                if (takePictureIntent != null && takeVideoIntent != null) {
                    intentArray = new Intent[2];
                    intentArray[0] = takePictureIntent;
                    intentArray[1] = takeVideoIntent;
                } else if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else if (takeVideoIntent != null) {
                    intentArray = new Intent[]{takeVideoIntent};
                } else {
                    intentArray = new Intent[0];
                }

                //Prepare and start the chooser activity with intents
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // A callback still pending from an earlier request gets null first, ending that
                // request, before the new callback takes its place.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = filePathCallback;
                startActivityForResult(chooserIntent, 1);

                retValue = true;
            } else {
                retValue = false;
            }

            return retValue;
        }
    }

    /**
     * On API 23 and later, both storage write and camera permissions are needed. If either is
     * missing, both are requested and false is returned. onShowFileChooser then returns false and
     * shows no chooser for this attempt.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the chooser started with request code 1 are handled, and only while a
        // page callback is waiting.
        if (requestCode != 1 || fileUploadCallback == null) {
            return;
        }
        Uri[] results = null;
        // A multi-select result fills one URI per clip item. A single pick uses getData. A capture
        // that returned nothing uses cameraImagePath. A cancelled or failed result leaves results
        // null, which the page receives as no files.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                results = new Uri[count];
                for (int i = 0; i < count; i++) {
                    results[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (cameraImagePath != null) {
                results = new Uri[]{Uri.parse(cameraImagePath)};
            }
        }
        // Clearing the callback afterwards keeps a later result from answering the same request
        // twice.
        fileUploadCallback.onReceiveValue(results);
        fileUploadCallback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        webView = findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.contactus, "contactus"), R.drawable.ic_contact_us_big_new);

        SessionManager sessionManager = SessionManager.getInstance(this);
        // An option value of "url" selects the faqsURL option as the address. Otherwise the
        // domain's /contactus?mobile page is used.
        if (sessionManager.getOrganisationOptionString("contactus").equalsIgnoreCase("url")) {
            url = sessionManager.getOrganisationOptionString("faqsURL");
        } else {
            url = "https://" + ApplicationLevel.getInstance().getDomainName() + "/contactus?mobile";
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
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
        // Every request from this view sends the fixed user agent "Android" in place of the
        // WebView default.
        webSettings.setUserAgentString("Android");

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Downloads are not handled in the WebView. Each one goes to downloadFile, which opens it
        // elsewhere.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
        });

        webView.setWebViewClient(new ContactWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());

        // Cookies, including third-party ones for this view, are accepted so pages that depend on
        // them keep working.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl(url);
        // loadUrl returns before the page loads, so the progress bar is hidden straight away. This
        // activity sets no page-progress callbacks.
        progressBar.setVisibility(View.GONE);


    }

    private class ContactWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String webUrl) {
            if (webUrl != null) {
                if (webUrl.startsWith("whatsapp://") || webUrl.startsWith("tg:join") || webUrl.startsWith("tg://join")
                        || webUrl.contains("youtube.com")
                        || webUrl.contains("instagram.com")
                        || webUrl.contains("linkedin.com")
                        || webUrl.contains("facebook.com")
                        || webUrl.contains("twitter.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    ContactUsActivity.this.webView.loadUrl(url);
                } else {
                    // Any other non-web scheme, such as mailto: or tel:, is offered to other apps.
                    // If no app can take it, nothing happens and the page stays as it is.
                    if (!webUrl.startsWith("https://") && !webUrl.startsWith("http://")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                        } catch (ActivityNotFoundException e) {
                            // No app can open this link
                        }
                    } else {
                        webView.loadUrl(webUrl);
                    }
                }
            }
            // Returning true in every case means the system never opens a link on its own.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A short localized toast is shown for each load error reported here. The page itself
            // is left as the WebView shows it.
            Toast.makeText(
                    ContactUsActivity.this,
                    ApplicationLevel.getInstance().getLocalizedString(R.string.webview_error, "webview_error"),
                    Toast.LENGTH_SHORT
            ).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, so such pages are never shown.
            handler.cancel();
        }
    }
}
