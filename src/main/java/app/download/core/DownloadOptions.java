package app.download.core;

/**
 * 下载选项
 */
public class DownloadOptions {
    public boolean reuseExistingFile = true;
    public boolean resumable = true;
    public boolean verbose = false;
    public boolean autoRetry = true;
    public String name;
    public String url;

    public DownloadOptions(String url, String name) {
        this.name = name;
        this.url = url;
    }
}
