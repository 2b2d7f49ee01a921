// Stand-in for the meeting engine's constants (native, not available): the ZmConfInnerMsgType values the meeting UI names.
package com.belrozo.videobox.conference.model.message;

public enum ZmConfInnerMsgType {
    ANNOTATE_STATUS_CHANGED;
}
