// Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt): with no Facebook
// to sign in with, a login attempt reports an error to the registered callback.
package app.ui;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;

public class FacebookLoginManager {
    private static final FacebookLoginManager INSTANCE = new FacebookLoginManager();
    private FacebookCallback<FacebookLoginResult> callback;

    public static FacebookLoginManager getInstance() {
        return INSTANCE;
    }

    public static FacebookLoginManager provideFacebookLoginMgr() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<FacebookLoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onError(new FacebookException("Facebook sign-in is not available"));
    }

    public void logOut() {
    }
}
