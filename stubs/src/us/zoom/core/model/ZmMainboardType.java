// Stand-in for the meeting engine's constants (native, not available): the ZmMainboardType values the meeting UI names.
package us.zoom.core.model;

public enum ZmMainboardType {
    ;
}
