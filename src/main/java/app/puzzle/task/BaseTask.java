/*
 * Base for puzzle tasks that holds the ResultCallback subclasses report to; some subclasses need
 * it set before execute.
 */
package app.puzzle.task;

public abstract class BaseTask implements PuzzleTask {

    public ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onSuccess(String filePath);

        // 合成失败（例如路径为空）
        void onFailure(String errorMsg);
    }
}
