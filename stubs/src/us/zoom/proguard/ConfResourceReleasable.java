// Stand-in for the meeting engine (native, not available): ConfResourceReleasable, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface ConfResourceReleasable {
    void releaseConfResource();
}
