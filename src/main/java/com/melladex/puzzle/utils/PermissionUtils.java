/*
 * Asks for runtime permissions only when at least one is missing, showing an explanatory dialog
 * before the system request. If every permission is already granted, the listener gets
 * accept(true) at once and no dialog appears. Otherwise the dialog's negative button calls refuse,
 * and its positive button starts the RxPermissions request and passes its boolean result to
 * accept. A null listener is allowed; outcomes are then dropped.
 */
package com.melladex.puzzle.utils;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionUtils {
    /**
     * The activity must be a FragmentActivity because it is cast for RxPermissions. A null
     * activity returns without calling the listener at all. des becomes the dialog message.
     */
    public static void showPermissionDialog(Activity activity,String des,PermissionListener listener,String... permissions){
        if (activity==null){
            return;
        }
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        boolean requestPermission = false;
        // requestPermission ends true if isGranted returns false for any one permission; an empty
        // permissions list leaves it false.
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)){
                requestPermission = true;
            }
        }
        if (!requestPermission){
            if (listener!=null){
                listener.accept(true);
            }
            return;
        }
        // With cancel and outside-touch both disabled, the user can leave the dialog only through
        // its two buttons, so the listener hears back only from one of them.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("我们将获取您的:")
                .setMessage(des)
                .setNegativeButton("取消", (dialogInterface, which) -> {
                    if (listener!=null){
                        listener.refuse();
                    }
                    dialogInterface.dismiss();
                }).setPositiveButton("获取", (dialogInterface, which) -> {
                    // The subscription is made before the dialog is dismissed. accept receives the
                    // single boolean the request emits, not a result for each permission.
                    rxPermissions.request(permissions)
                        .subscribe(granted -> {
                            if (listener!=null){
                                listener.accept(granted);
                            }
                        });

                        dialogInterface.dismiss();
                }).setCancelable(false).create();
        //点击外部不可取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public interface PermissionListener{
        void accept(Boolean granted);
        void refuse();
    }
}
