// Stand-in for the meeting engine (native, not available): MessageDeleteDialog, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.DialogFragment;

public class MessageDeleteDialog extends DialogFragment {
    public static MessageDeleteDialog newInstance(String a0, String a1) { return new MessageDeleteDialog(); }
}
