/*
 * Eagerly built singleton that holds one background pool and the main-thread executor from
 * ExecutorProvider. Its static getters let all callers share that single pool rather than calling
 * newBackgroundExecutor themselves, which would create a new pool each time.
 */
package app.tasks;

import app.tasks.impl.ExecutorProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class TaskExecutors {

    public static final TaskExecutors INSTANCE = new TaskExecutors();
    private final ExecutorService backgroundExecutor;
    private final Executor mainExecutor;

    private TaskExecutors() {
        backgroundExecutor = ExecutorProvider.newBackgroundExecutor();
        mainExecutor = ExecutorProvider.getMainExecutor();
    }

    public static ExecutorService getBackgroundExecutor() {return INSTANCE.backgroundExecutor; }

    public static Executor getMainExecutor() { return INSTANCE.mainExecutor; }

    /** Runs the command on the calling thread. */
    private static final class DirectExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            command.run();
        }

    }

}
