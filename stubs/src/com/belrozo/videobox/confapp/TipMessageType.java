// Stand-in for the meeting engine's constants (native, not available): the TipMessageType values the meeting UI names.
package com.belrozo.videobox.confapp;

public enum TipMessageType {
    TIP_HOST_START_IMMERSEIVE_SCENE;
}
