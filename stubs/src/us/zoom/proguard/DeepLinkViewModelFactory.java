// Stand-in for the meeting engine (native, not available): DeepLinkViewModelFactory, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.lifecycle.ViewModelProvider;

public class DeepLinkViewModelFactory implements ViewModelProvider.Factory {
    public DeepLinkViewModelFactory(DeepLinkManager a0) {}
    public <T extends androidx.lifecycle.ViewModel> T create(Class<T> a0) { return a0.cast(new com.belrozo.videobox.deeplink.DeepLinkViewModel()); }
}
