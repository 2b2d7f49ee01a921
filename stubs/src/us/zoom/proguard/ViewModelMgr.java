// Stand-in for the meeting engine (native, not available): ViewModelMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentActivity;

public class ViewModelMgr {
    private static final ViewModelMgr INSTANCE = new ViewModelMgr();
    public static ViewModelMgr getInstance() { return INSTANCE; }
    public Object getViewModel(FragmentActivity a0, String a1) { return null; }
}
