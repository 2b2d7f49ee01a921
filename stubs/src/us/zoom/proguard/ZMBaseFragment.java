// Stand-in for the meeting engine (native, not available): ZMBaseFragment, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZMBaseFragment extends BaseFragment {
}
