package app.async;

/**
 * Runs a given task.
 */
public interface TaskExecutor {
    /**
     * Nothing here fixes which thread runs the task, or when it runs.
     */
    void execute(Runnable task);
}
