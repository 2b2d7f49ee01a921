// Stand-in for the meeting engine's annotation tools (native, not available): the tool kinds, by
// ordinal as the engine numbers them.
package com.belrozo.annotate;

public enum AnnoToolType {
    ANNO_TOOL_TYPE_NONE,
    ANNO_TOOL_TYPE_PICKER,
    ANNO_TOOL_TYPE_PAN,
    ANNO_TOOL_TYPE_PEN,
    ANNO_TOOL_TYPE_HIGHLIGHTER,
    ANNO_TOOL_TYPE_TEXTBOX,
    ANNO_TOOL_TYPE_LINE,
    ANNO_TOOL_TYPE_ARROW,
    ANNO_TOOL_TYPE_RECTANGLE,
    ANNO_TOOL_TYPE_OVAL,
    ANNO_TOOL_TYPE_ERASER
}
