// Stand-in for the meeting engine's constants (native, not available): the ZmContextGroupSessionType values the meeting UI names.
package com.belrozo.videobox.conference.context;

public enum ZmContextGroupSessionType {
    CONF_NORMAL;
}
