// Stand-in for the meeting engine (native, not available): RemindMeSheetFragment, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import androidx.fragment.app.DialogFragment;

public class RemindMeSheetFragment extends DialogFragment {
    public static RemindMeSheetFragment newInstance(String a0, long a1, int a2) { return new RemindMeSheetFragment(); }
}
