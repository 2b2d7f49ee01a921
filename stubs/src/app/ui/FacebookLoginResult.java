// Stand-in for the Facebook SDK's login result.
package app.ui;

import com.facebook.AccessToken;

public class FacebookLoginResult {
    private final AccessToken accessToken;

    public FacebookLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
