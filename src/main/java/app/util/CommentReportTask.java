/*
 * Sends a report-abuse request for a comment on a background thread and shows the outcome on the
 * UI thread. doInBackground posts the activity id, reason and current user id to the comment's
 * reportabuse endpoint and reduces the response to one of four strings. onPostExecute switches on
 * that string to show a success dialog, an error toast, a no-connection toast, or a re-login
 * message that closes the activity. The context must be an activity for the success and auth-token
 * branches, since both cast it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class CommentReportTask extends AsyncTask<String, Void, String> {
    private final Context context;

    public CommentReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "false";
        if (Utility.isNetworkConnected(ApplicationLevel.getInstance())) {

            Map<String, String> postData = new HashMap<>();
            postData.put("activityId", params[1]);
            postData.put("reason", params[2]);
            postData.put("userId", ApplicationLevel.getInstance().getUserId());

            HttpResponse response;
            try {
                response = ApiClient.post("comments/" + params[0] + "/reportabuse", postData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // A failed request yields "false", which onPostExecute shows as the generic error
                // toast.
                return result;
            }
            // The body is checked before the status code, so this message wins whatever the status
            // is.
            if (response.getBody().equals("Auth token do not match")) {
                result = ("Auth token do not match");
                return result;
            }
            result = response.getStatusCode() == 200 ? "true" : "false";
        } else {
            result = "no_internet";
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        switch (result) {
            case "true": {
                ReportBlockDialog reportBlockDialog = new ReportBlockDialog();
                reportBlockDialog.setCancelable(false);

                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_COMMENT_REPORTED_SUCCESS", true);
                reportBlockDialog.setArguments(bundle);
                reportBlockDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                break;
            }
            default:
                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                break;
            case "no_internet":
                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                break;
            case "Auth token do not match": {
                cancel(true);
                Utility.showSecondLoginMessage(context);
                ((Activity) context).finish();
                break;
            }
        }
    }
}
