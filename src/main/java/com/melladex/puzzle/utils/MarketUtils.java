package com.melladex.puzzle.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    public static boolean openMarket(Context context) {
        return openMarket(context, context.getPackageName());
    }

    /**
     * 打开应用商店的详情页，没有可打开的商店时返回 false
     */
    public static boolean openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checks for a handler first, because startActivity would throw when no store can open the
        // link.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
