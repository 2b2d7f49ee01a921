// Stand-in for the meeting module's dialog base (not available): a DialogFragment of the meeting UI
// that closes itself through finishFragment and can stand in with an empty dialog.
package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import us.zoom.core.event.IUIElement;

public class ZmBaseDialogFragment extends DialogFragment implements IUIElement {
    private EventTaskManager eventTaskManager;

    /** Every dialog starts with empty arguments, which its show method may fill. */
    public ZmBaseDialogFragment() { setArguments(new Bundle()); }

    public static boolean shouldShow(FragmentManager fm, String tag, Bundle args) {
        return ZmFragmentShowHelper.shouldShow(fm, tag, args);
    }

    /** Closes the dialog, losing its state when allowStateLoss. */
    public void finishFragment(boolean allowStateLoss) {
        if (allowStateLoss) dismissAllowingStateLoss(); else super.dismiss();
    }

    /** A dialog with nothing in it, for when the real one can't be made. */
    public Dialog createEmptyDialog() {
        return new Dialog(requireContext());
    }

    public EventTaskManager getNonNullEventTaskManagerOrThrowException() {
        if (eventTaskManager == null) eventTaskManager = new EventTaskManager(this);
        return eventTaskManager;
    }
}
