// Stand-in for the meeting engine (native, not available): SimpleMessageDialog, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.DialogFragment;

public class SimpleMessageDialog extends DialogFragment {
    public static SimpleMessageDialog newInstance(String a0, boolean a1) { return new SimpleMessageDialog(); }
    public static SimpleMessageDialog newInstanceWithResId(int a0, boolean a1) { return new SimpleMessageDialog(); }
}
