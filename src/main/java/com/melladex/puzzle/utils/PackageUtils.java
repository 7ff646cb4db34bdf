/*
 * Reads this app's label, version code, first install time and CHANNEL meta-data from
 * PackageManager, and checks whether another package is installed. A failed lookup returns 0 or an
 * empty string instead of throwing.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：名称、版本号、渠道（清单 meta-data CHANNEL）、安装时间
 */
public class PackageUtils {

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 means the lookup of this app's own package failed.
        return info == null ? 0 : info.versionCode;
    }

    public static long getInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        // firstInstallTime is in milliseconds since the epoch and does not change when the app is
        // updated.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is missing or holds a non-string. For
            // example, a purely numeric manifest value is stored as an integer, so it also falls
            // through to an empty string.
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the same result as getChannelName.
     */
    public static String getChannel(Context context) {
        return getChannelName(context);
    }

    /**
     * 是否安装了该应用
     */
    public static boolean isApplicationAvilible(Context context, String packageName) {
        try {
            // From Android 11, package visibility rules can hide an installed package unless the
            // manifest declares it, so false does not prove the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shared by the version and install-time lookups. It returns null only if this app's own
     * package cannot be found.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
