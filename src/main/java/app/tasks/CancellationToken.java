/*
 * One-shot cancel signal. cancel runs every registered callback once, in registration order, and a
 * callback registered after that runs at once on the caller's thread.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消信号：register 的回调在 cancel 时执行一次；已取消时注册立即执行
 */
public class CancellationToken {
    private final List<Runnable> callbacks = new ArrayList<>();
    private boolean cancelled;

    public void register(Runnable callback) {
        synchronized (callbacks) {
            if (!cancelled) {
                callbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    public void cancel() {
        List<Runnable> toRun;
        synchronized (callbacks) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // The copy lets callbacks run after the lock is released, so a callback may register
            // or cancel again without deadlocking.
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Runnable callback : toRun) {
            callback.run();
        }
    }
}
