/*
 * Mutable record of one download: its status, a message, the url, three files for that url and the
 * byte progress. The setters return the same object so status and message can be chained, and
 * copyFrom takes a snapshot of another record.
 */
package app.download.core;

import android.content.Context;

import androidx.annotation.NonNull;

import app.download.util.DownloadFiles;

import java.io.File;

public class DownloadInfo {
    /**下载状态*/
    public DownloadStaus status = DownloadStaus.PREPARE;
    /**说明*/
    public String message = "";
    /**下载地址*/
    public String url = null;

    /**targetFile*/
    public File targetFile = null;
    /**临时文件*/
    public File partFile = null;
    /**断点信息文件*/
    public File rangeFile = null;

    /**进度信息*/
    public final DownloadRange range = new DownloadRange();

    /**
     * The target, partial and range file locations are all obtained from DownloadFiles for this
     * url, and the status starts as PREPARE.
     */
    public DownloadInfo(Context context, String url){
        this.url = url;
        this.targetFile = DownloadFiles.getTargetFile(context, url);
        this.partFile = DownloadFiles.getPartFile(context, url);
        this.rangeFile = DownloadFiles.getRangeFile(context, url);
    }

    public DownloadInfo(DownloadInfo data) {
        copyFrom(data);
    }

    /**
     * The File fields are shared as references, but range is copied value by value into this
     * record's own final range, so later progress on the source does not appear here.
     */
    public void copyFrom(DownloadInfo data) {
        status = data.status;
        message = data.message;
        url = data.url;
        targetFile = data.targetFile;
        partFile = data.partFile;
        rangeFile = data.rangeFile;
        range.copyFrom(data.range);
    }

    /**
     * Removes only the partial data and the saved range record, and leaves the finished target
     * file in place.
     */
    public void deleteFiles() {
        rangeFile.delete();
        partFile.delete();
    }

    public DownloadInfo setMessage(String messge) {
        this.message = messge;
        return this;
    }

    public DownloadInfo setStatus(DownloadStaus status) {
        this.status = status;
        return this;
    }
    @NonNull
    @Override
    public String toString() {
        return "{" +
                "staus=" + status +
                ", url='" + url + '\'' +
                ", data=" + range +
                ", messge='" + message + '\'' +
                '}';
    }
}
