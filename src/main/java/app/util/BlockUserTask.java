package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.network.ApiClient;
import app.network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * Blocks or unblocks a user for the signed-in user: params are {user id, "block" | "unblock"}.
 * The result is "true" when the server took it, else "false" ("no_internet" offline).
 */
public class BlockUserTask extends AsyncTask<String, Void, String> {
    private final Context context;

    public BlockUserTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        if (!Utility.isNetworkConnected(context)) {
            return "no_internet";
        }
        try {
            HttpResponse response = ApiClient.post("users/" + params[0] + "/" + params[1], new HashMap<>());
            return response.getStatusCode() == 200 ? "true" : "false";
        } catch (IOException e) {
            e.printStackTrace();
            return "false";
        }
    }
}
