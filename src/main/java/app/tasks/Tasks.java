/*
 * Static entry points that start a callable as a Task. callInBackground runs it on the shared
 * thread pool and call posts it to the main thread. Both return the task at once.
 */
package app.tasks;

import app.tasks.impl.TaskRunner;

import java.util.concurrent.Callable;

public class Tasks {

    private static TaskRunner taskRunner = new TaskRunner();

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return taskRunner.startTask(TaskExecutors.getBackgroundExecutor(), callable);
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable){
        return taskRunner.startTask(TaskExecutors.getMainExecutor(), callable);
    }
}
