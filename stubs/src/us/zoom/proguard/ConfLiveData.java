// Stand-in for the meeting module's conference live data (not available): a MutableLiveData that
// observers are added to for good and removed from when their screen goes away.
package us.zoom.proguard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class ConfLiveData<T> extends MutableLiveData<T> {
    /** Observes for good; returns the observer, to be removed later. */
    public Observer<T> addObserver(Observer<T> observer) {
        observeForever(observer);
        return observer;
    }
}
