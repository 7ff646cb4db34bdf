/*
 * Checked exception with a fixed message for a download the user removed.
 */
package app.download.exceptions;

/**
 * 用户移除了下载任务
 */
public class RemoveException extends Exception {
    public RemoveException() {
        super("download removed");
    }
}
