// Stand-in for the meeting engine (native, not available): CustomTemplate, with only the members the meeting UI calls.
// One immersive template: its id and its canvas.
package com.belrozo.videobox.confapp.meeting.immersive.model;

public class CustomTemplate {
    private final String id;
    private final CustomCanvas canvas;

    /** The placeholder before a template is known. */
    public CustomTemplate() { this(""); }

    public CustomTemplate(String id) {
        this.id = id;
        canvas = new CustomCanvas(id);
    }

    public CustomCanvas getCanvas() { return canvas; }
    public String getId() { return id; }
}
