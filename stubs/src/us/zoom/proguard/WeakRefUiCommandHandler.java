// Stand-in for the meeting module's UI command plumbing (not available): a UI command handler for
// views, which get the command as a ConfUiCommand.
package us.zoom.proguard;

public abstract class WeakRefUiCommandHandler<T> extends WeakConfUIHandler<T> {
    public WeakRefUiCommandHandler(T target) { super(target); }

    public abstract <D> boolean handleUICommand(ConfUiCommand<D> cmd);

    @Override
    public <D> boolean handleUICommand(UICommand<D> cmd) {
        return cmd instanceof ConfUiCommand && handleUICommand((ConfUiCommand<D>) cmd);
    }
}
