// Stand-in for the meeting engine (native, not available): AnnotateTextData, with only the members the meeting UI calls.
package com.belrozo.annotate.render;

public class AnnotateTextData {
}
