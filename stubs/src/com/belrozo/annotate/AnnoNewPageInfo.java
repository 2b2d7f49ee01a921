// Stand-in for the meeting engine (native, not available): AnnoNewPageInfo, with only the members the meeting UI calls.
package com.belrozo.annotate;

public class AnnoNewPageInfo {
}
