// Stand-in for the meeting engine (native, not available): EncryptPageView, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface EncryptPageView {
    void updateSelectedCount(int a0);
}
