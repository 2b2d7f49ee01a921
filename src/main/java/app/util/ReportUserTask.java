/*
 * Posts a report about another user to users/<id>/reportuser/ off the main thread and tells the
 * user how it went. On success it shows a ReportBlockDialog flagged IS_USER_REPORTED_SUCCESS.
 * Otherwise it shows a long toast, one for no connection and another for any other failure.
 */
package app.util;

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

/**
 * params holds {user id, course id (may be empty), reason}. The result is "true", "false" or
 * "no_internet".
 */
public class ReportUserTask extends AsyncTask<String, Void, String> {
    private final Context context;
    public ReportUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String respStr = "false";

        if (!Utility.isNetworkConnected(context)) {
            respStr = "no_internet";
            return respStr;
        }

        // Placeholder response so the status check below still has an object when the post throws.
        // After an IOException, which is only logged, the result depends on this placeholder's
        // status code.
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> postMap = new HashMap<>();

        try {
            // An empty course id is omitted from the body. Unlike the abuse report, the reporter's
            // user id is not added here.
            if(!TextUtils.isEmpty(params[1])){
                postMap.put("courseId",params[1]);
            }
            postMap.put("reason",params[2]);
            String url = "users/" + params[0] + "/reportuser/";
            response = ApiClient.post(url, postMap);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200)
            respStr = "true";

        return respStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ApplicationLevel mApplicationLevel = ApplicationLevel.getInstance();
        // Matches ignore case. The context must be an AppCompatActivity for the dialog cast.
        if (result.equalsIgnoreCase("true")) {
            ReportBlockDialog dialog = new ReportBlockDialog();
            dialog.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_USER_REPORTED_SUCCESS", true);
            dialog.setArguments(bundle);
            dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");

        }else{
            if (result.equalsIgnoreCase("no_internet")) {
                Toast.makeText(context, mApplicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context, mApplicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

    }

}
