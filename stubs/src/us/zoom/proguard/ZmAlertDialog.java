// Stand-in for the meeting module's alert dialog (not available): an AlertDialog whose builder can
// also take a custom title view.
package us.zoom.proguard;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class ZmAlertDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) { super(context); }

        public Builder setTitleView(View view) {
            setCustomTitle(view);
            return this;
        }
    }
}
