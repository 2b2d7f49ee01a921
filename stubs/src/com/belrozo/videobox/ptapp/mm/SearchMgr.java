// Stand-in for the meeting engine (native, not available): SearchMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class SearchMgr {
    public SearchMgr(long a0) {}
}
