// Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt): with no Facebook
// to sign in with, a login attempt reports an error to the registered callback.
package app.ui;

import android.app.Activity;
import com.facebook.o_2;
import com.facebook.r_2;
import com.facebook.u_2;
import java.util.Collection;

public class FacebookLoginManager {
    private static final FacebookLoginManager INSTANCE = new FacebookLoginManager();
    private r_2<FacebookLoginResult> callback;

    public static FacebookLoginManager getInstance() {
        return INSTANCE;
    }

    public static FacebookLoginManager provideFacebookLoginMgr() {
        return INSTANCE;
    }

    public void registerCallback(o_2 callbackManager, r_2<FacebookLoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.b(new u_2("Facebook sign-in is not available"));
    }

    public void logOut() {
    }
}
