/*
 * Sets status bar icon darkness according to the API level: Lollipop and later honour isDark,
 * KitKat uses a call without it, and older versions do nothing.
 */
package app.ui.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarHelper {
    /**
     * 状态栏字体图标等是否为深色
     */
    public static void setDarkStatusBar(Activity activity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarApi21.setDarkStatusBar(activity, isDark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarApi19.setDarkStatusBar(activity);
        }
    }
}
