/*
 * Settings for one download: the url, an authority string, and flags that default to reusing an
 * existing file, resuming and auto retry, with verbose off.
 */
package app.download.core;

/**
 * 下载选项
 */
public class DownloadOptions {
    public boolean reuseExistingFile = true;
    public boolean resumable = true;
    public boolean verbose = false;
    public boolean autoRetry = true;
    public String authority;
    public String url;

    public DownloadOptions(String url, String authority) {
        this.authority = authority;
        this.url = url;
    }
}
