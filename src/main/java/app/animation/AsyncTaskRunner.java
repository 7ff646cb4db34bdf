/*
 * Runs background work one task at a time on a single shared thread. Subclasses of Task put their
 * work in runInBackground and can react in onFinished or onCancelled.
 */
package app.animation;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskRunner {

    /**
     * This executor is static, so tasks from every runner instance share one queue and run one
     * after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(AsyncTaskRunner.Task task) {
        if (task == null) {
            return;
        }

        task.executeOnExecutor(executor);
    }

    public void cancel(AsyncTaskRunner.Task task) {
        if (task == null) {
            return;
        }
        // Passing true lets the worker thread be interrupted. A cancelled task reaches onCancelled
        // instead of onPostExecute, so onFinished is not called.
        task.cancel(true);
    }

    public abstract static class Task extends AsyncTask<Void, Void, Void> {

        @Override
        public final Void doInBackground(Void... params) {
            runInBackground();
            return null;
        }

        public void onFinished() {

        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            onFinished();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public final void onCancelled(Void result) {
            // AsyncTask's version forwards to the no-argument onCancelled, which is the hook
            // subclasses override.
            super.onCancelled(result);
        }

        @Override
        public void onCancelled() {

        }

        public abstract void runInBackground();
    }
}
