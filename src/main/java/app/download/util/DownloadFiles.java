package app.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
     * @param packageName FileProvider 的 authority(DownloadOptions.name), 为空时用 file:// 地址
     */
    public static void installApk(Context context, File apk, String packageName) {
        if (apk == null || !apk.exists()) {
            Log.e(TAG, "installApk: file not found " + apk);
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(packageName)) {
            try {
                uri = FileProvider.getUriForFile(context, packageName, apk);
            } catch (IllegalArgumentException e) {
                // 没有声明这个 provider 或者文件不在它的 paths 里
                Log.e(TAG, "installApk: no FileProvider " + packageName + " for " + apk, e);
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "installApk: start installer failed", e);
        }
    }

    private static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(DIR_NAME);
        if (dir == null) {
            dir = new File(context.getCacheDir(), DIR_NAME);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** url的MD5 + 扩展名, 如 0cc175b9c0f1b6a831c399e269772661.apk */
    private static String fileName(String url) {
        if (url == null) {
            url = "";
        }
        return md5(url) + extension(url);
    }

    /** url路径最后一段的扩展名(含点), 没有则返回"" */
    private static String extension(String url) {
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        // 去掉 scheme://host
        cut = path.indexOf("://");
        if (cut >= 0) {
            path = path.substring(cut + 3);
            int slash = path.indexOf('/');
            path = slash >= 0 ? path.substring(slash) : "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String ext = name.substring(dot + 1);
        if (ext.isEmpty() || ext.length() > 8 || !ext.matches("[A-Za-z0-9]+")) {
            return "";
        }
        return "." + ext.toLowerCase();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // 不会发生, 退回hashCode
            return Integer.toHexString(text.hashCode());
        }
    }
}
