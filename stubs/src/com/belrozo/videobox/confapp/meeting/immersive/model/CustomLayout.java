// Stand-in for the meeting engine (native, not available): CustomLayout, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive.model;

import java.util.ArrayList;

public class CustomLayout {
    public ArrayList<CustomTemplate> getTemplates() { return null; }
}
