// Stand-in for the meeting module's action sheets (not available): a share entry added by the app,
// with what a pick does.
package us.zoom.proguard;

import android.content.Context;

public class ShareExtraData {
    public interface Action {
        void onClick(Context context, ShareExtraData data);
    }

    private final Action action;

    public ShareExtraData(Action action) { this.action = action; }

    public Action getAction() { return action; }
}
