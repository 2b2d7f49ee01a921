package tasks;

/** Settles the task it hands out, once: with a result or with an exception. */
public class ResultCompleter<T> {
    private final AppUpdateTask<T> task = new AppUpdateTask<>();

    public AppUpdateTask<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
