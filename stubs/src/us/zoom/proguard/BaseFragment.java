// Stand-in for the meeting engine (native, not available): BaseFragment, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;
import us.zoom.core.event.IUIElement;

public class BaseFragment extends Fragment implements IUIElement {
    public EventTaskManager getNonNullEventTaskManagerOrThrowException() { return null; }
}
