/*
 * Receives each download status snapshot and may name a lifecycle owner, or return null for none.
 */
package app.download.callback;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.download.core.DownloadInfo;

public interface StatusListener {
    void onStatusChanged(DownloadInfo data);
    @Nullable LifecycleOwner getLifecycleOwner();
}
