package com.melladex.puzzle.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class ShareFileUtils {

    /**
     * 重置 StrictMode 的 VM 策略，使 file uri 暴露不再被检测。
     */
    public static void checkFileUriExposure() {
        // On API 18 and above this installs a VM policy built from a fresh builder, which replaces
        // whatever VM checks were set earlier in the process.
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * 将文件路径转换为MediaStore的URI: content:// 格式
     * 如果本地文件不在MediaStore库中，则插入一条记录
     * @return content:// 格式uri
     */
    public static Uri getImageContentUri(Context context, String path) {
        // Matches rows whose DATA column equals the exact path string; only the first matching row
        // is used.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed before any insert, whether or not a row matched.
            cursor.close();
        }
        // Reached when the query returned null or no rows; whatever insert returns, including
        // null, is handed back unchanged.
        if (uri == null) {
            uri = insertImage(context, path);
        }
        return uri;
    }

    /**
     * Creates a MediaStore image row holding only the DATA column and returns the new row's Uri.
     */
    private static Uri insertImage(Context context, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, imagePath);
        return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 检查是否安装了某程序
     */
    public static boolean isAppInstall(Context context, String packagename) {
        // Compares the name exactly against every installed package fetched with flags 0; returns
        // false when the list is null or nothing matches.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packagename.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 使用第三方应用分享图片
     */
    public static void shareImage(Context context, String imagePath) {
        shareImage(context, imagePath, null, null);
    }

    /**
     * Unlike the four-argument shareImage, this always does the file check and MediaStore
     * conversion whatever the SDK level, and never addresses a specific app.
     */
    public static void shareImageForPrivate(Context context, String imagePath) {
        if (imagePath == null) {
            Toast.makeText(context, "找不到您要分享的图片文件", Toast.LENGTH_SHORT).show();
            return;
        }

        ShareFileUtils.checkFileUriExposure();
        if (imagePath != null) {
            try {
                // A path with no file behind it stops here, before any MediaStore query or insert.
                if (!new File(imagePath).exists()) {
                    Toast.makeText(context, "图片不存在，请检查后重试", Toast.LENGTH_SHORT).show();
                    return ;
                }
                Uri uri = getImageContentUri(context, imagePath);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // NEW_TASK lets startActivity succeed when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                context.startActivity(Intent.createChooser(intent, "分享"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "分享失败，未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each per-app wrapper follows this pattern: a missing package shows a toast and sends no
     * intent; otherwise the fixed package and activity class are passed on.
     */
    public static void shareImageToQQ(Context context, String imagePath) {
        if (!isAppInstall(context, "com.tencent.mobileqq")) {
            Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImage(context, imagePath, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareImageToQZone(Context context, String imagePath) {
        if (!isAppInstall(context, "com.qzone")) {
            Toast.makeText(context, "您还没有安装QQ空间", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImage(context, imagePath, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    public static void shareImageToWeChat(Context context, String imagePath) {
        if (!isAppInstall(context, "com.tencent.mm")) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImage(context, imagePath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * Same package as shareImageToWeChat but a different target activity class.
     */
    public static void shareImageToWeChatFriend(Context context, String imagePath) {
        if (!isAppInstall(context, "com.tencent.mm")) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImage(context, imagePath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareImageToWeibo(Context context, String imagePath) {
        if (!isAppInstall(context, "com.sina.weibo")) {
            Toast.makeText(context, "您还没有安装新浪微博", Toast.LENGTH_SHORT).show();
            return;
        }
        shareImage(context, imagePath, "com.sina.weibo", "com.sina.weibo.EditActivity");
    }

    /**
     * 使用指定的第三方应用分享图片
     */
    public static void shareImage(Context context, String imagePath, String appPackageName, String className) {
        if (imagePath == null) {
            Toast.makeText(context, "找不到您要分享的图片文件", Toast.LENGTH_SHORT).show();
            return;
        }

        ShareFileUtils.checkFileUriExposure();
        if (imagePath != null) {
            try {
                Uri uri;
                // From API 29 the argument is parsed directly as a Uri string, with no file check
                // or MediaStore lookup, so a plain file path goes into the intent as a scheme-less
                // Uri.
                if (Build.VERSION.SDK_INT >= 29) {
                    // Android 10 及以上直接把传入的字符串解析为 Uri
                    uri = Uri.parse(imagePath);
                } else {
                    if (!new File(imagePath).exists()) {
                        Toast.makeText(context, "图片不存在，请检查后重试", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    uri = getImageContentUri(context, imagePath);
                }

                Intent intent = new Intent();
                // The intent is addressed only when both names are non-null; if either is null it
                // stays open to any image handler.
                if (appPackageName != null && className != null) {
                    // For this package only the package is set and className is ignored, letting
                    // the system pick the matching activity inside that app.
                    if(appPackageName.equals("com.sina.weibo")){
                        intent.setPackage(appPackageName);//分享到微博
                    } else {
                        intent.setComponent(new ComponentName(appPackageName, className));
                    }
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                // Even an explicitly addressed intent is wrapped in createChooser.
                context.startActivity(Intent.createChooser(intent, "分享"));
            } catch ( Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "分享失败，未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
