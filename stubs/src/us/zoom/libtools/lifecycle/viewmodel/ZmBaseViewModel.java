// Stand-in for the meeting engine (native, not available): ZmBaseViewModel, with only the members the meeting UI calls.
package us.zoom.libtools.lifecycle.viewmodel;

import androidx.lifecycle.ViewModel;

public abstract class ZmBaseViewModel extends ViewModel {
    protected String getTag() { return null; }
    public void release() { }
}
