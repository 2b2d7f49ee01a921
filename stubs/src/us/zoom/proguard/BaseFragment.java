// Stand-in for the meeting engine (native, not available): BaseFragment, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import us.zoom.core.event.IUIElement;

public class BaseFragment extends Fragment implements IUIElement {
    public EventTaskManager getNonNullEventTaskManagerOrThrowException() { return new EventTaskManager(this); }
    public void dismiss() { finishFragment(true); }
    public FragmentManager getFragmentManagerByType(int a0) { return isAdded() ? getParentFragmentManager() : null; }
    public void finishFragment(boolean a0) { if (getActivity() == null) return; if (getParentFragmentManager().getBackStackEntryCount() > 0) getParentFragmentManager().popBackStack(); else getActivity().finish(); }
    public void zm_requestPermissions(String[] a0, int a1) { requestPermissions(a0, a1); }
    public int checkSelfPermission(String a0) { return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), a0); }
}
