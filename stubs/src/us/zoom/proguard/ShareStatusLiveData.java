// Stand-in for the meeting engine (native, not available): ShareStatusLiveData, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ShareStatusLiveData {
    public void setValue(boolean a0) { }
}
