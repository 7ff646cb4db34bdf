/*
 * Runs one HTTP download on whatever thread calls run. It writes into a partial file, renames that
 * file to the target on success and reports each step to the listener. run first checks
 * permission, connectivity, an existing target and the url scheme. It then repeats doDownload
 * while the status is FAIL_WAIT_TRY and retries remain. Each attempt uses openWriter to choose
 * between resuming from the saved range and starting over, then copies chunks through
 * DownloadWriter. The paused and removed flags are polled between chunks and during the retry
 * wait.
 */
package app.download.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.image.IoUtils;

import app.download.exceptions.RemoveException;
import app.download.exceptions.StopException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个下载任务
 */

public class DownloadTask implements Runnable {
    public Context context;
    /** 当前下载信息*/
    public DownloadInfo info = null;
    /**下载地址*/
    public String url;
    /**下载监听*/
    public DownloadManager.Listener listener;
    /**是否要重用已存在文件信息*/
    private boolean reuseExistingFile;
    /**是否要断点续传*/
    private boolean resumable;


    /**是否取消*/
    public volatile boolean paused = false;
    public volatile boolean removed = false;

    /**
     * The early exits in run clear this flag, and so does waitForRetry once the count reaches its
     * maximum. The loop in run stops when it is false.
     */
    private boolean retryAllowed = true;
    private int maxRetryCount = 5;
    private int retryCount = 0;

    public DownloadTask(Context context, DownloadOptions options, DownloadManager.Listener listener) {
        this.reuseExistingFile = options.reuseExistingFile;
        this.resumable = options.resumable;
        this.url = options.url;
        this.listener = listener;
        this.context = context;
        this.info = new DownloadInfo(context, url);
    }

    public void pause() {
        paused = true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
    }

    private boolean hasReusableFile() {
        if(reuseExistingFile){
            File targetFile = info.targetFile;
            if(targetFile.exists()){
                return true;
            }
        }
        return false;
    }

    private boolean hasInternetPermission(){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void run() {
        // Each early exit reports the failure once through onFinished and clears retryAllowed, so
        // no retry follows.
        if(!hasInternetPermission()){
            info.setStatus(DownloadStaus.FAIL);
            info.setMessage("下载失败，没有网络请求权限");
            listener.onFinished(info);
            retryAllowed = false;
            return;
        }

        if(isNetworkAvailable(context) == false){
            info.setStatus(DownloadStaus.FAIL);
            info.setMessage("下载失败，没有网络，稍后重试");
            listener.onFinished(info);
            retryAllowed = false;
            return;
        }

        if(hasReusableFile()){
            info.setStatus(DownloadStaus.DOWNLOADED_OLDFILE);
            info.setMessage("旧apk包已存在");
            listener.onFinished(info);
            retryAllowed = false;
            return;
        }

        Uri uri = parseUrl();
        if(uri == null){
            info.setStatus(DownloadStaus.FAIL);
            info.setMessage("下载地址错误, 地址=" + url);
            listener.onFinished(info);
            retryAllowed = false;
            return;
        }

        // Retry trace: a failed first attempt leaves FAIL_WAIT_TRY. Each later pass waits in
        // waitForRetry, which raises retryCount through 1 to 5. At 5, retryAllowed turns false, so
        // a failure after five retries (six attempts in all) ends the loop.
        do {
            listener.onStart();
            if(info.status == DownloadStaus.PREPARE){
                info.setStatus(DownloadStaus.DOWNLOADING);
                info.setMessage("准备下载中");
            }
            // 开始下载
            doDownload();
            // 下载成功则结束
            if (info.status.isDownloaded()) {
                return;
            }
            // 否则如果是失败状态并且允许重试
        } while (info.status == DownloadStaus.FAIL_WAIT_TRY && retryAllowed);
        // 下载失败
        if (!info.status.isFail()) {
            // Any status that isFail does not accept is forced to FAIL and reported once more
            // through onFinished.
            info.setStatus(DownloadStaus.FAIL);
            listener.onFinished(info);
        }
    }

    /**
     * 解析url, http开头的可以下载
     */
    private Uri parseUrl(){
        Uri uri = Uri.parse(url);
        if(uri != null && uri.getScheme() != null && uri.getScheme().contains("http")){
            return uri;
        }
        return null;
    }

    private void doDownload() {
        boolean needClearTmp = true;
        DownloadWriter writer = null;
        try {
            if(info.status == DownloadStaus.FAIL_WAIT_TRY){
                info.setMessage("正在重试中...");
                waitForRetry();
            } else {
                info.setStatus(DownloadStaus.DOWNLOADING);
                info.setMessage("开始下载");
            }

            writer = openWriter();
            // openWriter has already set FAIL_WAIT_TRY and a message when it returns null.
            // Returning here skips the rename, the cleanup and onFinished for this attempt.
            if(writer == null)
                return;
            // Each pass reports progress, checks for pause or removal, copies one chunk and
            // mirrors the writer's range into info. A chunk size of -1 marks the end of the
            // stream.
            while (true) {
                listener.onUpdate(info);
                checkCancelled();
                int chunkSize = writer.transferChunk();
                info.range.copyFrom(writer.range);
                info.setMessage("正在下载");
                listener.onUpdate(info);
                if (chunkSize == -1) {
                    break;
                }
            }

            info.setStatus(DownloadStaus.DOWNLOADED);
            info.setMessage("下载成功");
        } catch (RemoveException e) {
            info.setStatus(DownloadStaus.FAIL_USER_REMOVE);
            info.setMessage("用户手动移除下载任务");
            e.printStackTrace();
        } catch (StopException e) {
            info.setStatus(DownloadStaus.FAIL_USER_STOP);
            info.setMessage("用户手动暂停下载任务");
            e.printStackTrace();
            // A pause keeps the partial and range files so a later run can resume from them.
            // Removal leaves needClearTmp true, so those files are deleted.
            needClearTmp = false;
        } catch (IOException e) {
            // I/O errors, interruption, a missing permission and any other exception all become
            // FAIL_WAIT_TRY, which the loop in run retries.
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("下载异常");
            e.printStackTrace();
            needClearTmp = false;
        } catch (InterruptedException e) {
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("下载任务被中断");
            e.printStackTrace();
            needClearTmp = false;
        } catch (SecurityException e) {
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("没有权限");
            e.printStackTrace();
            needClearTmp = false;
        } catch (Exception e){
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("下载失败");
            e.printStackTrace();
            needClearTmp = false;
        } finally {
            IoUtils.close(writer);
        }

        if(info.status == DownloadStaus.DOWNLOADED){
            //下载成功，改名
            File targetFile = info.targetFile;
            File partFile = info.partFile;
            // Success becomes final only once the partial file has been renamed to the target. A
            // failed rename turns the attempt into a retry.
            boolean rename = partFile.renameTo(targetFile);
            if (!rename) {
                info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
                info.setMessage("文件改名失败:原文件=" + partFile + ", 目标文件:" + targetFile);
            }
        }

        // needClearTmp stays true after a failed rename, so the partial file is deleted and the
        // retry downloads from byte 0.
        if (needClearTmp) {
            // 下载已完成或者正在重试,
            info.deleteFiles();
        }
        Log.e("DownloadTask", "download end=" + info);
        // Every attempt reaches this point except one where openWriter returned null, including
        // attempts that will be retried.
        listener.onFinished(info);

    }

    private DownloadWriter openWriter() throws RemoveException, StopException, IOException {
        checkCancelled();

        File partFile = info.partFile;
        File rangeFile = info.rangeFile;
        DownloadRange range = prepareRange(partFile, rangeFile);
        URL url = new URL(this.url);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setInstanceFollowRedirects(true);
        // Only a valid saved range sends a Range header. Otherwise the saved files are discarded
        // and the download starts at byte 0.
        if(range.isValid()){
            connection.setRequestProperty("Range", "bytes=" + range.currentSize + "-");
        } else {
            // 清空range和断点文件
            range.reset();
            info.deleteFiles();
        }

        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(50 * 1000);

        connection.connect();

        int responseCode = connection.getResponseCode();
        if(responseCode > 300){
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("状态码错误,code=" + responseCode);
            return null;
        }

        String contentRangeHeader = connection.getHeaderField("Content-Range");

        // A 206 reply must agree with the saved range. With 400 of 1000 saved, "bytes
        // 400-999/1000" resumes at 400. "bytes 500-999/1000" starts past the saved data, so it is
        // rejected and the files are deleted.
        if(responseCode == 206 && contentRangeHeader != null){
            DownloadRange contentRange = DownloadRange.parse(contentRangeHeader);
            // 检查响应的range和本地断点数据是否一致
            if(!contentRange.isValid() || contentRange.totalSize != range.totalSize || contentRange.currentSize > range.currentSize){
                // 断点续传请求失败,删除相关文件
                info.deleteFiles();
                info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
                info.setMessage("响应头错误，断点续传失败：" + contentRangeHeader + ",本地文件大小：" + range);
                return null;
            }
            range.currentSize = contentRange.currentSize;
        } else {
            // 不是断点续传请求，更新起始位置
            // 长度未知(分块响应)时不预设文件大小
            range.totalSize = connection.getContentLengthLong() == -1 ? Long.MAX_VALUE : connection.getContentLengthLong();
            // A 200 reply restarts at 0, even when a Range header was sent, and the writer then
            // overwrites the partial file from its start.
            range.currentSize = 0;
        }

        info.range.copyFrom(range);

        try {
            InputStream input = connection.getInputStream();
            PersistentDownloadRange persistentRange = new PersistentDownloadRange(rangeFile);
            persistentRange.copyFrom(range);
            return new DownloadWriter(input, partFile, persistentRange);
        } catch (IOException e){
            e.printStackTrace();
            info.setStatus(DownloadStaus.FAIL_WAIT_TRY);
            info.setMessage("连接失败或者文件创建失败：" + e.getMessage());
            return null;
        }
    }

    /**准备range数据
     * 1. 不支持断点续传，返回空数据
     * 2. 断点data或文件不存在，返回空数据
     * 3. 断点data和文件存在，校验data，失效则重置
     * */
    private DownloadRange prepareRange(File partFile, File rangeFile) {
        if(!resumable) return new DownloadRange();
        if(!partFile.exists() || !rangeFile.exists()){
            return new DownloadRange();
        } else {
            DownloadRange range = DownloadRange.read(rangeFile);
            // 失效
            if(range.totalSize != partFile.length()){
                range.reset();
            }
            return range;
        }
    }

    private void checkCancelled() throws RemoveException, StopException {
        if(removed) throw new RemoveException();
        if(paused) throw new StopException();
    }

    void waitForRetry() throws RemoveException, StopException, InterruptedException {
        // retryCount grows by one per wait. The wait that brings it to five clears retryAllowed,
        // but that attempt still runs.
        retryAllowed = (++retryCount < maxRetryCount);
        // 等待5s
        int tick = 10;
        // Ten 500 ms sleeps make up the five-second wait, and pause or removal is still noticed
        // within half a second.
        while(tick-- > 0){
            checkCancelled();
            Thread.sleep(500);
        }
    }
}
