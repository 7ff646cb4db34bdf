/*
 * Installs a finished download: when a status update reports a downloaded state for the url given
 * at construction, it passes the target file and authority to DownloadFiles.installApk. It keeps
 * the application context rather than the one passed in, and reports no lifecycle owner.
 */
package app.download.callback;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.download.core.DownloadInfo;
import app.download.util.DownloadFiles;

public class AutoInstallCallback implements StatusListener {

    private String url;
    private String authority;
    private Context context;

    public AutoInstallCallback(Context context, String url, String authority) {
        this.context = context.getApplicationContext();
        this.authority = authority;
        this.url = url;
    }

    @Override
    public void onStatusChanged(DownloadInfo data) {
        if(data.status.isDownloaded() && data.url.equals(url)){
            DownloadFiles.installApk(context, data.targetFile, authority);

        }
    }

    @Nullable
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return null;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(!(obj instanceof AutoInstallCallback)){
            return false;
        }
        AutoInstallCallback callback = (AutoInstallCallback) obj;
        return  url.equals(callback.url);
    }

    @Override
    public int hashCode() {
        // The hash mixes the url with a fixed suffix, and equals compares only url, so equal
        // callbacks always share a hash.
        return (url + "AutoInstallCallback").hashCode();
    }
}
