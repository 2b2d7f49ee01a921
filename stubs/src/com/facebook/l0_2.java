// Stand-in for the Facebook SDK's Graph request (obfuscated names: B newMeRequest, H parameters,
// l execute). With no Facebook to ask, it answers with an empty profile.
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public class l0_2 {
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private l0_2(Callback callback) {
        this.callback = callback;
    }

    public static l0_2 B(AccessToken token, Callback callback) {
        return new l0_2(callback);
    }

    public void H(Bundle parameters) {
        this.parameters = parameters;
    }

    public void l() {
        callback.onCompleted(new JSONObject(), new Response(new JSONObject()));
    }

    public interface Callback {
        void onCompleted(JSONObject json, Response response);
    }

    public static class Response {
        private final JSONObject json;

        Response(JSONObject json) {
            this.json = json;
        }

        public JSONObject c() {
            return json;
        }
    }
}
