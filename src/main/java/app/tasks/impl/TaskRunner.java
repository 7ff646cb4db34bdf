/*
 * Starts a callable on an executor and returns a task that completes with the callable's value or
 * with the exception it throws.
 */
package app.tasks.impl;

import app.tasks.Task;
import app.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskRunner {
    public final <TResult> Task<TResult> startTask(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource source = new TaskCompletionSource();

        try {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        source.setResult(callable.call());
                    } catch (Exception e) {
                        source.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            // If the executor refuses the work, for example a pool that has been shut down, the
            // task fails at once with that exception.
            source.setException(e);
        }

        return source.getTask();
    }
}
