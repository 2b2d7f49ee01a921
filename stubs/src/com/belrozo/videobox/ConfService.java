// Stand-in for the meeting engine (native, not available): ConfService, with only the members the meeting UI calls.
package com.belrozo.videobox;

public class ConfService {
}
