/*
 * Reports to the server that a course item is finished, together with the time spent, and passes
 * the outcome to a ResultCallback on the main thread. onPreExecute calls onComplete before the
 * request starts. doInBackground returns one of three strings: "no_internet", "true" or "false".
 * onPostExecute maps these to onCancel, to onMessage or onError, and to onError with a generic
 * message.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.ResultCallback;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletionSyncTask extends AsyncTask<Void, Void, String> {
    private final ResultCallback callback;
    private final Context context;
    private final String itemId;
    private final String courseId;
    private String errorMessage;
    /**
     * Set from the server reply in the background and read in onPostExecute to choose between
     * onMessage and onError.
     */
    private boolean response = false;
    long timeSpent;

    public CompletionSyncTask(ResultCallback callback, Context context, String courseId, String itemId, long time) {
        this.callback = callback;
        this.context = context;
        this.courseId = courseId;
        this.itemId = itemId;
        this.timeSpent = time;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // No request is made while offline; the no_internet result leads to onCancel.
        if (!Utility.isNetworkConnected(context)) {
            return "no_internet";
        }

        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(timeSpent));
        try {
            // Example: course c1 and item i2 post to courses/c1/items/i2/completed, with the time
            // sent as a decimal string.
            response = ApiClient.post("courses/" + courseId + "/items/" + itemId + "/completed", params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                // A 200 reply still splits on its response flag, and a false flag carries the
                // server message to onError. A reply missing either field returns "false".
                this.response = jsonObject.getBoolean("response");
                if (!this.response) {
                    errorMessage = jsonObject.getString("message");
                }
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
        if (result.equalsIgnoreCase("true")) {
            if (response) {
                callback.onMessage(courseId, itemId);
            } else {
                callback.onError(errorMessage);
            }
        } else if (result.equalsIgnoreCase("no_internet")) {
            callback.onCancel();
        } else {
            callback.onError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onComplete is called before the request is sent; the real outcome arrives later through
        // onMessage, onError or onCancel.
        callback.onComplete();
    }
}
