// Stand-in for the meeting engine (native, not available): ContainerDialogFragment, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ContainerDialogFragment extends DialogFragment {
    public static void show(FragmentManager a0, String a1, Bundle a2, boolean a3) { }
    public void addChildPage(Fragment a0, boolean a1) { }
}
