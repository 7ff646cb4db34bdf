/*
 * Shows a no-network dialog. Its confirm button dismisses the dialog and opens the system wireless
 * settings.
 */
package com.melladex.puzzle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

public class NoneNetUtils {

    /**
     * 无网络提示，可前往系统网络设置
     */
    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("网络异常")
                .setMessage("当前网络不可用，请检查网络设置")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("设置", (dialog, which) -> {
                    dialog.dismiss();
                    // Started from the activity, so no new-task flag is needed.
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                })
                .show();
    }
}
