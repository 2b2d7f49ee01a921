// Stand-in for the meeting module's native message plumbing (not available): hands each message
// from the engine to the listeners of its type.
package us.zoom.proguard;

import androidx.core.util.Consumer;

import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfNativeMsgDispatcher {
    private static final ConfNativeMsgDispatcher INSTANCE = new ConfNativeMsgDispatcher();
    private final Map<ZmConfNativeMsgType, List<Consumer<ConfNativeMessage<?>>>> listeners = new HashMap<>();

    public static ConfNativeMsgDispatcher getInstance() { return INSTANCE; }

    public synchronized void addListener(ZmConfNativeMsgType type, Consumer<ConfNativeMessage<?>> listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeListener(ZmConfNativeMsgType type, Consumer<ConfNativeMessage<?>> listener) {
        List<Consumer<ConfNativeMessage<?>>> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    public void post(ConfNativeMessage<?> message) {
        List<Consumer<ConfNativeMessage<?>>> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(message.getHeader().getType(), new ArrayList<>()));
        }
        for (Consumer<ConfNativeMessage<?>> listener : list) listener.accept(message);
    }
}
