// Stand-in for the meeting engine's constants (native, not available): the ZmModules values the meeting UI names.
package us.zoom.module;

public enum ZmModules {
    MODULE_MEETING, MODULE_VIDEOEFFECTS;
}
