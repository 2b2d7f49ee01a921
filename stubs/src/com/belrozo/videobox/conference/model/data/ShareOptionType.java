// Stand-in for the meeting engine's constants (native, not available): the ShareOptionType values the meeting UI names.
package com.belrozo.videobox.conference.model.data;

public enum ShareOptionType {
    SHARE_BOOKMARK, SHARE_BOX, SHARE_CAMERA, SHARE_DROPBOX, SHARE_GOOGLE_DRIVE, SHARE_IMAGE, SHARE_MS_SHAREPOINT, SHARE_NATIVE_FILE, SHARE_ONE_DRIVE, SHARE_SCREEN, SHARE_URL, SHARE_WHITEBOARD;
}
