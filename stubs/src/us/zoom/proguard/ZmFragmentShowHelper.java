// Stand-in for the meeting module's dialog helpers (not available): whether a sheet or dialog may
// be shown under a tag (not while the state is saved, nor when one with that tag is already there),
// and closing the one shown under a tag.
package us.zoom.proguard;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ZmFragmentShowHelper {
    public static boolean shouldShow(FragmentManager fm, String tag, Bundle args) {
        return fm != null && !fm.isStateSaved() && fm.findFragmentByTag(tag) == null;
    }

    /** Closes the dialog shown under tag; false when there was none. */
    public static boolean dismiss(FragmentManager fm, String tag) {
        if (fm == null) return false;
        Fragment fragment = fm.findFragmentByTag(tag);
        if (!(fragment instanceof DialogFragment)) return false;
        ((DialogFragment) fragment).dismiss();
        return true;
    }
}
