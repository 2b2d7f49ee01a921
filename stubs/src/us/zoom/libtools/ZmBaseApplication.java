// Stand-in for the meeting module's application holder (not available): hands out the app's
// context, which the meeting module is given when the app starts it.
package us.zoom.libtools;

import android.content.Context;

public class ZmBaseApplication {
    private static Context appContext;

    public static void setAppContext(Context context) { appContext = context.getApplicationContext(); }

    public static Context getAppContext() { return appContext; }
}
