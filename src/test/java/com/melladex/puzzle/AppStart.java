/*
 * Launches the app from its launcher activity and follows the chain of screens it opens, saving a
 * PNG of each window. Around the walk a stub server runs, permissions are granted and a
 * media-store provider is registered, and the server is stopped in a finally block even when a
 * screen fails. Each step builds the next activity from the intent the current one started,
 * falling back to the previous screen's next intent, and stops on a repeat class or when nothing
 * more is started. writeScreen draws the decor view onto a white bitmap, dims it and centres the
 * latest showing dialog over it, then writes the file.
 */
package com.melladex.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.server.StubServer;

/**
 * The start: does the host's part (the user grants the permissions, the server stand-in runs and the app
 * points at it), launches the launcher activity, and for each screen reached prints its class and writes a
 * PNG of its window (with any dialog on top) to target/screens/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = TestHost.startServer();
        try {
            TestHost.grantPermissions();
            TestHost.registerMediaStore();

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The first match is taken as the starting screen, so the manifest must declare at
            // least one launcher activity in the app's package.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL);
            Intent next = new Intent().setClassName(app, found.get(0).activityInfo.name);
            Set<String> seen = new HashSet<>();
            int index = 0;
            Activity previous = null;
            // The set records each screen class once; a class seen before ends the walk, so cycles
            // between screens stop.
            while (next != null && next.getComponent() != null && seen.add(next.getComponent().getClassName())) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                TestHost.settle();
                System.out.println("screen: " + type.getName());
                // The two-digit index keeps the files sorted in the order the screens were
                // reached.
                writeScreen(activity, String.format("%02d-%s.png", index++, type.getSimpleName()));
                next = shadowOf(activity).getNextStartedActivity();
                // A screen that starts nothing may still have been preceded by one that started a
                // second screen, so that pending intent is tried next.
                if (next == null && previous != null) {
                    next = shadowOf(previous).getNextStartedActivity();
                }
                previous = activity;
            }
        } finally {
            TestHost.stopServer(server);
        }
    }

    static void writeScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least one pixel in each direction, because a zero-sized bitmap cannot be created.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A translucent black layer over the screen before the dialog is drawn on top.
            canvas.drawColor(0x99000000);
            View dialogView = dialog.getWindow().getDecorView();
            // An unlaid dialog takes five sixths of the window width, e.g. 600 pixels in a
            // 720-pixel window.
            int w = dialogView.getWidth() > 0 ? dialogView.getWidth() : width * 5 / 6;
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.save();
            // Centres the dialog by half the leftover space on each axis; save and restore keep
            // the shift from touching later drawing.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
