package internal;

import tasks.ResultCompleter;

/** A request sent over the connection to the update service; a failure settles its completer. */
public abstract class RemoteTask implements Runnable {
    private final ResultCompleter completer;

    protected RemoteTask(ResultCompleter completer) {
        this.completer = completer;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            if (completer != null) {
                completer.setException(e);
            }
        }
    }
}
