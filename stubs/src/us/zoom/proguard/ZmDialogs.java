// Stand-in for the meeting module's dialog helpers (not available): the alert dialog builder under
// the name the whiteboard dialogs use; its setters keep the builder's own type for chaining.
package us.zoom.proguard;

import android.content.Context;
import android.content.DialogInterface;

public class ZmDialogs {
    public static class ZmAlertDialogBuilder extends ZmAlertDialog.Builder {
        public ZmAlertDialogBuilder(Context context) { super(context); }

        @Override
        public ZmAlertDialogBuilder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public ZmAlertDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public ZmAlertDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public ZmAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public ZmAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }
    }
}
