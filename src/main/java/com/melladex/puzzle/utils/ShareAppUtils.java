/*
 * Opens a named activity of another app if that package is installed, as PackageUtils reports.
 * Otherwise it tries the app's market page through MarketUtils, and shows a toast when that fails
 * too.
 */
package com.melladex.puzzle.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ShareAppUtils {
    public static void shareApp(Context context,String packageName,String className){
        if(PackageUtils.isApplicationAvilible(context,packageName)){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName,className));
            // NEW_TASK lets the launch succeed even when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            //未安装该应用，跳转到应用商店
            if(!MarketUtils.openMarket(context,packageName)){
                ToastUtils.show(context,"请前往应用商店进行搜索");
            }

        }
    }
}
