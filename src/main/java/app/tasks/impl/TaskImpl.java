/*
 * Holds the completion state of one task under a single lock. The first of trySetResult,
 * trySetException and trySetCancelled wins, and later calls are ignored. Completing the task wakes
 * threads waiting on the lock and then runs the listeners.
 */
package app.tasks.impl;

import app.tasks.CompletionListener;
import app.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private boolean completed;
    private TResult result;
    private Exception exception;
    private List<CompletionListener<TResult>> listeners = new ArrayList<CompletionListener<TResult>>();

    public final void trySetException(Exception exception) {
        synchronized (this.lock) {
            if (this.completed) {
                return;
            }
            this.completed = true;
            this.exception = exception;
            this.lock.notifyAll();
            notifyListeners();
        }
    }

    public final void trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return;
            }
            this.completed = true;
            this.result = result;
            this.lock.notifyAll();
            notifyListeners();
        }
    }

    /**
     * A cancelled task is completed with both result and exception left null. The false return
     * tells the caller that the task had already finished.
     */
    public final boolean trySetCancelled() {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.lock.notifyAll();
            this.notifyListeners();
            return true;
        }
    }

    /**
     * Runs with the lock held. A listener that throws stops the rest and leaves the list in place;
     * otherwise the list is dropped after one pass.
     */
    private final void notifyListeners() {
        synchronized (this.lock) {
            for (CompletionListener<TResult> listener : this.listeners) {
                try {
                    listener.onComplete(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            this.listeners = null;
        }
    }


}
