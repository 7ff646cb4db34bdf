/*
 * Producer side of a task. It owns a TaskImpl and completes it with a result or an exception,
 * while getTask hands out the task itself.
 */
package app.tasks;

import app.tasks.impl.TaskImpl;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<TResult>();

    public TaskCompletionSource() {

    }
    public TaskCompletionSource(CancellationToken token){
        // When the token runs this callback, the task is cancelled unless it has already
        // completed.
        token.register(new Runnable() {
            @Override
            public void run() {
                task.trySetCancelled();
            }
        });

    }
    public Task<TResult> getTask(){
        return task;
    }
    public void setResult(TResult result){
        task.trySetResult(result);
    }

    public void setException(Exception e){
        task.trySetException(e);
    }

}
