// Stand-in for the meeting module's UI command plumbing (not available): a handler of inner
// messages that holds its screen weakly.
package us.zoom.proguard;

import java.lang.ref.WeakReference;

public abstract class WeakConfInnerHandlerBase<T> {
    protected WeakReference<T> mRef;

    public WeakConfInnerHandlerBase(T target) { mRef = new WeakReference<>(target); }

    public void setTarget(T target) { mRef = new WeakReference<>(target); }

    public abstract <D> boolean handleInnerMsg(InnerMsg<D> msg);
}
