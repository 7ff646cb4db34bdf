/*
 * Adapts a puzzle task, taken from the application cache under "delegate", to the ResultCallback
 * contract. execute starts it and turns its path or exception into onSuccess or onFailure.
 */
package app.puzzle.task;

import android.text.TextUtils;

import app.puzzle.BasePuzzleTask;
import app.puzzle.PuzzleTask;

import com.melladex.puzzle.base.BaseApplication;

public class DelegateTask extends BaseTask {

    public PuzzleTask delegate;

    public DelegateTask() {
        this.delegate = (PuzzleTask) BaseApplication.takeCache("delegate");
    }

    @Override
    public void execute() {
        // start runs before setCallback, so the delegate must report its result only after this
        // registration.
        delegate.start();
        delegate.setCallback(new BasePuzzleTask.PuzzleCallback() {
            @Override
            public void call(String path) {
                // TextUtils.isEmpty covers both null and "", so either one becomes a failure
                // instead of a success with no path.
                if(TextUtils.isEmpty(path)){
                    callback.onFailure("path==null");
                }else{
                    callback.onSuccess(path);
                }
            }

            @Override
            public void fail(Exception e) {
                // The message passed on may be null if the exception carries none.
                callback.onFailure(e.getMessage());
            }
        });
    }

    @Override
    public void clear() {
        delegate = null;
    }

    @Override
    public boolean isValid() {
        return delegate != null;
    }
}
