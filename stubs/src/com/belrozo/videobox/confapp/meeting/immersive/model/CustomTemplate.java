// Stand-in for the meeting engine (native, not available): CustomTemplate, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive.model;

public class CustomTemplate {
    public CustomCanvas getCanvas() { return null; }
    public String getId() { return null; }
}
