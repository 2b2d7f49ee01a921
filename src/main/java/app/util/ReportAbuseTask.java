/*
 * Sends an abuse report for a feed post off the main thread and shows the outcome. doInBackground
 * takes params {path id, course id or empty, reason} and posts them, with the current user id, to
 * /feeds/<id>/reportabuse. It returns one of four result strings. onPostExecute switches on that
 * string to show a success dialog, a re-login message that also finishes the activity, or a toast.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.ReportBlockDialog;
import app.network.ApiClient;
import app.network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReportAbuseTask extends AsyncTask<String, Void, String> {
    /**
     * Must be an AppCompatActivity for the success and token-mismatch branches, which cast it.
     */
    private final Context context;

    public ReportAbuseTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        if (Utility.isNetworkConnected(context)) {
            Map<String, String> postMap = new HashMap<>();
            HttpResponse response;

            try {
                // An empty course id is left out of the body. params must still hold at least
                // three items, or indexing throws.
                if(!TextUtils.isEmpty(params[1])){
                    postMap.put("courseId", params[1]);
                }
                postMap.put("reason", params[2]);
                postMap.put("userId", ApplicationLevel.getInstance().getUserId());
                String url = "/feeds/" + params[0] + "/reportabuse";
                response = ApiClient.post(url, postMap);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }

            // The body is checked before the status code, so a token mismatch is reported as such
            // whatever the status.
            if (response.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }

            return response.getStatusCode() == 200 ? "true" : "false";
        }

        return "no_internet";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        switch (result) {
            case "true":
                ReportBlockDialog dialog = new ReportBlockDialog();
                dialog.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_POST_REPORTED_SUCCESS", true);
                dialog.setArguments(bundle);
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                break;

            case "Auth token do not match":
                cancel(true);
                Utility.showSecondLoginMessage(context);
                ((Activity) context).finish();
                break;

            case "no_internet":
                Toast.makeText(context,
                        ApplicationLevel.getInstance().getLocalizedString(
                                R.string.no_internet_connection2, "no_internet_connection2"),
                        Toast.LENGTH_SHORT).show();
                break;

            // Covers "false", which includes I/O failures and any status other than 200.
            default:
                Toast.makeText(context,
                        ApplicationLevel.getInstance().getLocalizedString(
                                R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
