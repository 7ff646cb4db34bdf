/*
 * Converts dp and sp sizes to whole pixels through TypedValue.applyDimension with a display's
 * metrics, and reads the screen width; the Context overloads dp2px and dipToPx forward to dpToPx.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/sp 与 px 换算，屏幕尺寸
 */
public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        // The int cast truncates, so 1.5 dp at density 1.0 gives 1 px, not 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * 无 Context 时按系统显示密度换算
     */
    public static int dp2px(float dp) {
        // Takes the system display metrics, so no Context is needed.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 列表项中图片的宽度：图片铺满列表项，不超过屏幕宽度
     */
    public static int getImageWidth(Context context, int itemWidth) {
        // Example: a 1200 px item on a 1080 px screen gives 1080.
        return Math.min(itemWidth, getScreenWidth(context));
    }
}
