/*
 * Holds a result that ResultCompleter settles once and hands it to success listeners on the main
 * thread. Listeners added before completion wait in a list. Listeners added after a success get
 * the stored result right away, still posted to the main thread. Listeners added after a failure
 * never run.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/** The pending answer of the update service. Success listeners run on the main thread. */
public class AppUpdateTask<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized AppUpdateTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            deliver(listener);
        }
        return this;
    }

    /**
     * Only the first call settles the task; a second result or exception is ignored. A failure
     * keeps the queued listeners from running.
     */
    synchronized void complete(T result, Exception exception) {
        if (complete) {
            return;
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
        if (exception == null) {
            for (OnSuccessListener<? super T> listener : successListeners) {
                deliver(listener);
            }
        }
        // The queue is emptied whether or not the listeners were delivered, so the task holds no
        // references to them once it is settled.
        successListeners.clear();
    }

    private void deliver(OnSuccessListener<? super T> listener) {
        // The result is read under the lock before posting, so the posted runnable uses the value
        // fixed at this moment.
        final T value = result;
        mainHandler.post(() -> listener.onSuccess(value));
    }
}
