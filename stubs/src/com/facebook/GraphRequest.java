// Stand-in for the Facebook SDK's Graph request. With no Facebook to ask, it answers with an empty
// profile.
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        callback.onCompleted(new JSONObject(), new GraphResponse(new JSONObject()));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject json, GraphResponse response);
    }
}
