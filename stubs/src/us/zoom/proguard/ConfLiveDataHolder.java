// Stand-in for the meeting module's conference live data (not available): the conference view
// model's streams, one per conference event, UI command and user command, made on first use.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.conference.viewmodel.livedata.ZmConfLiveDataType;

import java.util.HashMap;
import java.util.Map;

public class ConfLiveDataHolder {
    private final Map<Object, ConfLiveData<?>> liveDatas = new HashMap<>();

    private synchronized ConfLiveData<?> get(Object key) {
        ConfLiveData<?> data = liveDatas.get(key);
        if (data == null) {
            data = new ConfLiveData<>();
            liveDatas.put(key, data);
        }
        return data;
    }

    public ConfLiveData getConfLiveData(ZmConfLiveDataType type) { return get(type); }
    public ConfLiveData getUICmdLiveData(ZmConfUICmdType type) { return get(type); }
    public ConfLiveData getUserCmdLiveData(int userCmd) { return get("user_cmd_" + userCmd); }
}
