// Stand-in for the meeting engine (native, not available): ZmBuddyMetaInfo, with only the members the meeting UI calls.
package com.belrozo.videobox.model;

public class ZmBuddyMetaInfo {
}
