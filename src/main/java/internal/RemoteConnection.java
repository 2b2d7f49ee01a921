package internal;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import tasks.ResultCompleter;

/**
 * The update component's connection to the store's update service. Requests run on the calling
 * thread; the completers of requests still waiting for an answer are kept until their callback
 * removes them.
 */
public final class RemoteConnection {
    private final Context context;
    private final Set<ResultCompleter> pending = new HashSet<>();

    public RemoteConnection(Context context) {
        this.context = context;
    }

    public Object getService() {
        return PlayStoreUpdateService.bind(context);
    }

    public void bind(RemoteTask task, ResultCompleter completer) {
        synchronized (pending) {
            pending.add(completer);
        }
        task.run();
    }

    public void removeCompleter(ResultCompleter completer) {
        synchronized (pending) {
            pending.remove(completer);
        }
    }
}
