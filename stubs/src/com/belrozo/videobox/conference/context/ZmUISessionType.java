// Stand-in for the meeting engine's constants (native, not available): the ZmUISessionType values the meeting UI names.
package com.belrozo.videobox.conference.context;

public enum ZmUISessionType {
    Dialog, Main_Thumbnail, View;
}
