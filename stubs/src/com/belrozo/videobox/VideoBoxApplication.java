// Stand-in for the meeting module's application object (not available): the app's context as the
// meeting module sees it, with the module's own app-wide flags.
package com.belrozo.videobox;

import android.content.Context;
import android.content.ContextWrapper;

import us.zoom.libtools.ZmBaseApplication;

public class VideoBoxApplication extends ContextWrapper {
    private static VideoBoxApplication instance;
    private boolean confUIPreloaded;

    private VideoBoxApplication(Context base) { super(base); }

    /** The module's application; the module must have been started (a meeting screen created). */
    public static synchronized VideoBoxApplication getNonNullInstance() {
        Context app = ZmBaseApplication.getAppContext();
        if (app == null) throw new IllegalStateException("meeting module not started");
        if (instance == null || instance.getBaseContext() != app) instance = new VideoBoxApplication(app);
        return instance;
    }

    public boolean isConfUIPreloaded() { return confUIPreloaded; }
    public void setConfUIPreloaded(boolean preloaded) { confUIPreloaded = preloaded; }
}
