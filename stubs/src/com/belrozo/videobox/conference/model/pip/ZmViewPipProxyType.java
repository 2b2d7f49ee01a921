// Stand-in for the meeting engine's constants (native, not available): the ZmViewPipProxyType values the meeting UI names.
package com.belrozo.videobox.conference.model.pip;

public enum ZmViewPipProxyType {
    ImgBtnFlashLight, RCMouseView, ToolbarDrawingBtn, panelSwitchScene;
}
