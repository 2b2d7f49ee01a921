/*
 * Asks the server whether the user holds a certificate for one course, then opens it in an
 * external viewer or explains why not. `doInBackground` fetches the certificate details and
 * records the outcome in two package-visible fields. `onPostExecute` then reads those fields on
 * the main thread. With an animation view, the certificate opens only after the Lottie animation
 * finishes; otherwise it opens at once. Any failed or non-"true" reply ends in a generic error
 * toast.
 */
package app.util;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.network.ApiClient;
import app.network.HttpResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateTask extends AsyncTask<Void, Void, String> {

    /**
     * Written in the background step and read in `onPostExecute`; this relies on `AsyncTask`
     * delivering the result after the background step has finished.
     */
    String certificateMessage;
    boolean hasCertificate = false;
    private Context context;
    private final String courseId;
    private final ApplicationLevel appLevel;
    private LottieAnimationView animationView;

    public CertificateTask(Context context, String courseId) {
        this.context = context;
        this.courseId = courseId;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * Without this constructor `animationView` stays null, which makes `onPostExecute` open the
     * certificate immediately.
     */
    public CertificateTask(Context context, String courseId, LottieAnimationView animationView) {
        this.context = context;
        this.courseId = courseId;
        this.animationView = animationView;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * The session id, user id and organisation id are URL-encoded into the query string, and
     * `ACTION_VIEW` hands the address to whatever app handles it.
     */
    private void openCertificateUrl() {
        //open certificate(url)
        String courseUrl = "https://api.example/readerapi/courses/" + courseId + "/certificate?mobile=mobile&authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(courseUrl));
        context.startActivity(intent);
    }

    @Override
    protected String doInBackground(Void... params) {

        // The default response stands in if the request throws, so the status check below still
        // has an object to read.
        HttpResponse response = new HttpResponse("", Utility.retryCount);

        HashMap nvps = new HashMap<>();
        try {
            response = ApiClient.getAuthenticated("v1/courses/" + courseId + "/certificate/details", nvps, true);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        // Result stays "false" unless the status is 200 and the body's "response" field equals the
        // string "true". A missing field or malformed JSON is caught and leaves it "false".
        String result = "false";

        if (response.getStatusCode() == 200) {
            JSONObject json_data;
            String responseString;

            try {
                json_data = new JSONObject(response.getBody());
                responseString = json_data.getString("response");

                if (responseString.equals("true")) {
                    result = "true";
                    certificateMessage = json_data.optString("message", "");
                    // A "true" response whose "certificateDetails" flag is false or absent still
                    // yields "true", but leads to the message toast instead of opening a
                    // certificate.
                    hasCertificate = json_data.optBoolean("certificateDetails", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        super.onPostExecute(results);

        if (results.equals("true")) {
            if (hasCertificate) {
                if (animationView == null) {
                    openCertificateUrl();
                } else {
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener removes itself before opening, so a later replay of the
                            // same animation view does not open the certificate again.
                            animationView.removeAnimatorListener(this);
                            openCertificateUrl();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animationView.setVisibility(View.VISIBLE);
                    animationView.playAnimation();
                }
            } else {
                Toast.makeText(context, certificateMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
        }
    }
}
