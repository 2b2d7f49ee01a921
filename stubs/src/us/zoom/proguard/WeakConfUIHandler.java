// Stand-in for the meeting module's UI command plumbing (not available): a handler of UI commands
// that holds its screen weakly.
package us.zoom.proguard;

import java.lang.ref.WeakReference;

public abstract class WeakConfUIHandler<T> {
    protected WeakReference<T> mRef;

    public WeakConfUIHandler(T target) { mRef = new WeakReference<>(target); }

    public void setTarget(T target) { mRef = new WeakReference<>(target); }

    /** True when the command was used. */
    public abstract <D> boolean handleUICommand(UICommand<D> cmd);
}
