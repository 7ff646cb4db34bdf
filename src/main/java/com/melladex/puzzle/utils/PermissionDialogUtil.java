/*
 * Shows a dialog with the given explanation. On confirm it opens this app's details page in system
 * settings, where the user can grant permissions refused earlier.
 */
package com.melladex.puzzle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionDialogUtil {

    /**
     * 权限被拒绝时，引导用户前往应用设置页
     */
    public static void showPermissionDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(msg)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("去设置", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI with this app's name makes the settings screen open this
                    // app's page.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
