// Stand-in for the meeting engine (native, not available): DeepLinkViewModel, with only the members the meeting UI calls.
package com.belrozo.videobox.deeplink;

import androidx.lifecycle.ViewModel;

public class DeepLinkViewModel extends ViewModel {
    public boolean shouldShowNewFeatureTag() { return false; }
    public void onFragmentPause() { }
    public void onFragmentResume() { }
    public void handleDeepLink(String a0) { }
}
