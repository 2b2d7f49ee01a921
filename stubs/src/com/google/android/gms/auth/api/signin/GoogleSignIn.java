// Stand-in for Google Sign-In's entry point (play-services-auth: a sign-in service, not rebuilt).
// The account comes from SignInHubActivity, where the user types the Google address to sign in
// with; its ID token is "google:<address>", which the backend stand-in accepts.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashSet;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "googleSignInEmail";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The account of the sign-in screen's result, or ApiException when it was left without one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String name = email.substring(0, email.indexOf('@'));
        return Tasks.forResult(GoogleSignInAccount.zaa(email, "google:" + email, email, name, name, "",
                (Uri) null, Long.MAX_VALUE / 1000, email, new HashSet<>()));
    }
}
