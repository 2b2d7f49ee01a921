// Stand-in for the meeting engine (native, not available): CustomCanvas, with only the members the meeting UI calls.
// The canvas of one immersive template, named after it.
package com.belrozo.videobox.confapp.meeting.immersive.model;

public class CustomCanvas extends CustomDataModel {
    private final String name;

    public CustomCanvas(String name) { this.name = name; }

    public String getName() { return name; }
}
