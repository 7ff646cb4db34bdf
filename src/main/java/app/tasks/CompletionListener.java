/*
 * Callback notified when a Task completes, with a cancel hook.
 */
package app.tasks;

public interface CompletionListener<TResult> {
    public void onComplete(Task<TResult> task);
    public void cancel();
}
