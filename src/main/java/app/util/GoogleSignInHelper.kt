/*
 * Exposes two top-level sign-out calls: Facebook through the shared login manager, and Google
 * through a client rebuilt from the given client id on every call.
 */
@file:JvmName("GoogleSignInHelper")

package app.util

import app.ui.FacebookLoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.galridex.applicationlevel.ApplicationLevel

// Sign-out helpers for Google and Facebook logins

fun logoutUser() {
    FacebookLoginManager.provideFacebookLoginMgr().logOut()
}

fun signOutGoogle(clientID: String) {

    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientID).requestEmail().build()
    val googleSignInClient = GoogleSignIn.getClient(ApplicationLevel.getInstance(), gso)
    // signOut returns a Task that is not awaited, so the function returns before the sign-out
    // completes.
    googleSignInClient.signOut()
}
