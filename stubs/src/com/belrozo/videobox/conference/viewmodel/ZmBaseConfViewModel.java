// Stand-in for the meeting module's conference view model (not available): holds the conference
// screen's models (made on first use from their class names) and its live data.
package com.belrozo.videobox.conference.viewmodel;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import us.zoom.proguard.ConfLiveDataHolder;
import us.zoom.proguard.ConfModel;

public class ZmBaseConfViewModel extends ViewModel implements LifecycleObserver {
    private final Map<String, ConfModel> models = new HashMap<>();
    private final ConfLiveDataHolder liveDataHolder = new ConfLiveDataHolder();

    public ConfLiveDataHolder getLiveDataHolder() { return liveDataHolder; }

    /** The model of the given class; null when the name is not a conference model. */
    public synchronized ConfModel getConfModel(String className) {
        ConfModel model = models.get(className);
        if (model == null) {
            try {
                Class<?> type = Class.forName(className);
                if (!ConfModel.class.isAssignableFrom(type)) return null;
                model = (ConfModel) type.getConstructor(ZmBaseConfViewModel.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                return null;
            }
            models.put(className, model);
        }
        return model;
    }
}
