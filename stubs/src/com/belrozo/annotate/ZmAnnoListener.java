// Stand-in for the meeting engine (native, not available): ZmAnnoListener, with only the members the meeting UI calls.
package com.belrozo.annotate;

public interface ZmAnnoListener {
    void onExportSingleDone(boolean a0);
}
