// Stand-in for the meeting engine (native, not available): ZMConfEnumViewMode, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.component;

public class ZMConfEnumViewMode {
}
