// Stand-in for the meeting engine (native, not available): LttMessageEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.ConfAppProtos;

public class LttMessageEvent {
    public LttMessageEvent(int a0, ConfAppProtos.CCMessage a1) {}
}
