/*
 * Maps a download url to its files in one directory: the finished file, a .part file and a .range
 * file. All three share the name built by fileName, so the same url always maps to the same three
 * files. Also starts the system package installer for a finished apk through a FileProvider uri.
 */
package app.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.util.MediaUtil;

import com.melladex.puzzle.utils.MD5Utils;

import java.io.File;

/**
 * 下载文件的位置和apk安装
 * 文件放在 getExternalFilesDir("download")(不可用时 cacheDir/download) 下, 文件名 = url的MD5 + url里文件的扩展名
 */
public class DownloadFiles {

    private static final String TAG = "DownloadFiles";
    private static final String DIR_NAME = "download";

    /** 下载完成后的文件 */
    public static File getTargetFile(Context context, String url) {
        return new File(getDownloadDir(context), fileName(url));
    }

    /** 下载中的临时文件 */
    public static File getPartFile(Context context, String url) {
        return new File(getDownloadDir(context), fileName(url) + ".part");
    }

    /** 断点信息文件 */
    public static File getRangeFile(Context context, String url) {
        return new File(getDownloadDir(context), fileName(url) + ".range");
    }

    /**
     * 安装apk
     * @param authority FileProvider 的 authority(DownloadOptions.authority)
     */
    public static void installApk(Context context, File apk, String authority) {
        if (apk == null || !apk.exists()) {
            Log.e(TAG, "installApk: file not found " + apk);
            return;
        }
        // FileProvider throws IllegalArgumentException if apk lies outside the paths configured
        // for this authority.
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The context may be the application context, which needs NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer reads the apk through the content uri, so it needs read permission on it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "installApk: start installer failed", e);
        }
    }

    private static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable.
        File dir = context.getExternalFilesDir(DIR_NAME);
        if (dir == null) {
            dir = new File(context.getCacheDir(), DIR_NAME);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** url的MD5 + url路径最后一段的扩展名, 如 0CC175B9C0F1B6A831C399E269772661.apk */
    private static String fileName(String url) {
        String extension = MediaUtil.getFileExtension(Uri.parse(url).getLastPathSegment());
        // When the extension comes back empty, the name is the digest alone, with no trailing dot.
        return MD5Utils.digest(url) + (extension.isEmpty() ? "" : "." + extension);
    }
}
