// Stand-in for Google Sign-In's client (play-services-auth: a sign-in service, not rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    /**
     * Clears no account, unlike the real client; the task is already complete.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
