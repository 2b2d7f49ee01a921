// Stand-in for the meeting module's annotation state (not available): ties a whiteboard view's
// observers to the activity's annotation view model, and removes them again.
package com.belrozo.annotate.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.proguard.r02;

public class ZmAnnoLiveDataMgr {
    private final List<r02<?>> liveDatas = new ArrayList<>();
    private final List<Observer<?>> observers = new ArrayList<>();

    public static ZmAnnoViewModel getAnnoViewModel(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner).get(ZmAnnoViewModel.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addObservers(LifecycleOwner owner, ViewModelStoreOwner storeOwner, ZmAnnoViewModel viewModel,
                             boolean newWhiteboard, HashMap<ZmAnnoLiveDataType, Observer> map) {
        if (viewModel == null) {
            viewModel = getAnnoViewModel(storeOwner);
        }
        for (Map.Entry<ZmAnnoLiveDataType, Observer> entry : map.entrySet()) {
            r02 data = newWhiteboard
                    ? viewModel.getLiveDataImpl().getOrCreateNewWhiteboardLiveData(entry.getKey())
                    : viewModel.getLiveDataImpl().getOrCreateOldWhiteboardLiveData(entry.getKey());
            data.observe(owner, entry.getValue());
            liveDatas.add(data);
            observers.add(entry.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void unInitLiveDatas() {
        for (int i = 0; i < liveDatas.size(); i++) {
            ((r02) liveDatas.get(i)).removeObserver((Observer) observers.get(i));
        }
        liveDatas.clear();
        observers.clear();
    }
}
