// Stand-in for the meeting engine's constants (native, not available): the ZmViewPipProxyOwnerType values the meeting UI names.
package com.belrozo.videobox.conference.model.pip;

public enum ZmViewPipProxyOwnerType {
    CONF_MAIN_UI;
}
