/*
 * Runs the blocked-user request on a background thread and delivers the parsed list through the
 * Listener, which onPostExecute calls on the main thread. Offline, a non-200 status, or an I/O or
 * JSON error all yield null, so listeners must treat null as a failed load, not an empty list.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;

import app.network.ApiClient;
import app.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads the users whom the signed-in user has blocked and hands them to the listener on the main
 * thread; null when they can't be loaded.
 */
public class BlockedUsersLoader extends AsyncTask<String, Void, BlockedUsersList> {
    private final Context context;
    private final Listener listener;

    public interface Listener {
        void onLoaded(BlockedUsersList blockedUsers);
    }

    public BlockedUsersLoader(Context context, Listener listener) {
        // Only the application context is kept, so a running task holds no reference to the
        // calling screen's context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected BlockedUsersList doInBackground(String... params) {
        if (!Utility.isNetworkConnected(context)) {
            return null;
        }
        try {
            HttpResponse response = ApiClient.get("users/blocked/get", new HashMap<>());
            if (response.getStatusCode() != 200) {
                return null;
            }
            JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
            BlockedUsersList users = new BlockedUsersList();
            for (int i = 0; i < data.length(); i++) {
                JSONObject user = data.getJSONObject(i);
                // A missing userId aborts the whole list as null, while a missing fname becomes an
                // empty string.
                users.add(new BlockedUser(user.getString("userId"), user.optString("fname")));
            }
            return users;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BlockedUsersList blockedUsers) {
        listener.onLoaded(blockedUsers);
    }
}
