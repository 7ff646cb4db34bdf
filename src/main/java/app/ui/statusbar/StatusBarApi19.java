/*
 * Makes an activity's status bar translucent with a window flag.
 */
package app.ui.statusbar;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarApi19 {
    public static void setDarkStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
