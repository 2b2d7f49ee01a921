// Stand-in for the Facebook SDK's access token (m() is its token text).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String m() {
        return token;
    }
}
