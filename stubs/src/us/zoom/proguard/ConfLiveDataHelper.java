// Stand-in for the meeting module's conference live data (not available): ties a screen's observers
// to the conference view model's streams and removes them all again.
package us.zoom.proguard;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;
import com.belrozo.videobox.conference.viewmodel.livedata.ZmConfLiveDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfLiveDataHelper {
    private final List<ConfLiveData> liveDatas = new ArrayList<>();
    private final List<Observer> observers = new ArrayList<>();

    /** Observes each stream of the activity's conference view model while owner is alive. */
    @SuppressWarnings("unchecked")
    public void observeAll(LifecycleOwner owner, FragmentActivity activity, Map<ZmConfLiveDataType, Observer> map) {
        ZmBaseConfViewModel viewModel = ConfViewModelProvider.getInstance().getMainViewModel(activity);
        if (viewModel == null) return;
        for (Map.Entry<ZmConfLiveDataType, Observer> entry : map.entrySet()) {
            viewModel.getLiveDataHolder().getConfLiveData(entry.getKey()).observe(owner, entry.getValue());
        }
    }

    public void track(ConfLiveData liveData, Observer observer) {
        liveDatas.add(liveData);
        observers.add(observer);
    }

    @SuppressWarnings("unchecked")
    public void release() {
        for (int i = 0; i < liveDatas.size(); i++) liveDatas.get(i).removeObserver(observers.get(i));
        liveDatas.clear();
        observers.clear();
    }
}
