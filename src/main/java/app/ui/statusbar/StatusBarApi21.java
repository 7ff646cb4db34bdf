/*
 * Makes the status bar transparent with the content laid out beneath it. On API 23 and later it
 * can also switch the status bar icons to the dark style.
 */
package app.ui.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarApi21 {
    /**
     * 透明状态栏，isDark 时状态栏文字为深色（API 23 起）
     */
    public static void setDarkStatusBar(Activity activity, boolean isDark) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared, or the window ignores the transparent status bar
        // colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
