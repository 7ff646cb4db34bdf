/*
 * Checked exception with a fixed message for a download the user paused.
 */
package app.download.exceptions;

/**
 * 用户暂停了下载任务
 */
public class StopException extends Exception {
    public StopException() {
        super("download stopped");
    }
}
