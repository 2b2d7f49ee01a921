// Stand-in for the meeting engine (native, not available): CustomLayout, with only the members the meeting UI calls.
// The templates of the immersive scene the host picked, in the order its pages show them.
package com.belrozo.videobox.confapp.meeting.immersive.model;

import java.util.ArrayList;

public class CustomLayout {
    private final ArrayList<CustomTemplate> templates = new ArrayList<>();

    public ArrayList<CustomTemplate> getTemplates() { return templates; }
}
