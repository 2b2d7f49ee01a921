// Stand-in for the meeting engine's constants (native, not available): the ZmConfLiveDataType values the meeting UI names.
package com.belrozo.videobox.conference.viewmodel.livedata;

public enum ZmConfLiveDataType {
    CONF_ENTER_SILENT_MODE, CONF_READY, CONF_SESSION_READY, MOCK_FODLABLE, ON_USER_UI_EVENTS, ON_WAITING_LEAVE_GR_CHANGED, PIP_REQUEST_PERMISSION, PT_CUSTOM_EVENT_CALL_ERROR, RETURN_TO_CONF_MAIN, SWITCH_CONF_VIEW_MODE, UPDATE_UI_STATUS;
}
