/*
 * Callback carrying a task's install outcome as an error message and a success flag.
 */
package app.download.callback;

import app.download.core.DownloadTask;

public interface InstallListener {
    void onInstallResult(DownloadTask task, String errMsg, boolean ok);
}
