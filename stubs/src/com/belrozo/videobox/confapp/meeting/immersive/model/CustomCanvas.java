// Stand-in for the meeting engine (native, not available): CustomCanvas, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive.model;

public class CustomCanvas {
}
