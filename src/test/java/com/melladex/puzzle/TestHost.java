package com.melladex.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.melladex.puzzle.ui.activities.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.media.MediaStoreProvider;
import host.server.StubServer;

/**
 * The host's part shared by the start class and the tests: the user's permission grants, the server
 * stand-in the app points at, photos on the device, and running the main looper while work comes back.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the server stand-in and points the app's URLs at it (system property app.server). */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start();
        System.setProperty("app.server", server.baseUrl());
        return server;
    }

    public static void stopServer(StubServer server) {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("app.server");
    }

    /**
     * The gallery ignores a tap (opening it, confirming a crop) within 800 ms of its last one, timed on a
     * static field (PictureSelector's DoubleUtils) that outlives a test, against the host's clock, which
     * starts over in each test: forget the last tap.
     */
    public static void freshGallery() throws ReflectiveOperationException {
        java.lang.reflect.Field last = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /**
     * Each test has its own Application and folders, but the download manager (a process singleton) and
     * FileProvider's cache of roots outlive a test: start both afresh.
     */
    public static void freshDownloads() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = app.download.core.DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The user says yes to every permission the manifest asks for. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
    }

    /** The device's media store: the host's provider stand-in answers for authority "media". */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        try {
            freshGallery();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user ticks the first {@code count} photos in PictureSelector's gallery (opened with the given
     * intent) and confirms. Returns the gallery screen: finished, with its result set for a caller that
     * asked for one (deliver it with shadowOf(caller).receiveResult).
     */
    public static PictureSelectorActivity pickInGallery(Intent galleryIntent, int count) throws InterruptedException {
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, galleryIntent).setup().get();
        RecyclerView list = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        settleUntil(() -> list.getChildCount() > count);
        int ticked = 0;
        for (int i = 0; i < list.getChildCount() && ticked < count; i++) {
            View check = list.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck);
            if (check != null) { // the first cell may be the camera
                Thread.sleep(800); // the gallery ignores a tap within 800 ms (real time) of the one before
                check.performClick();
                ticked++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(800);
        gallery.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // done when the gallery closes with its result, or has opened its cropper
        settleUntil(() -> gallery.isFinishing() || shadowOf(gallery).peekNextStartedActivity() != null);
        return gallery;
    }

    /** Waits until the activity has started a screen of the given class, and returns that intent. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) throws InterruptedException {
        settleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The LoadingActivity that the caller started for a result runs its save task; when it shows
     * "保存成功" the user taps it, and its result goes back to the caller's onActivityResult. Returns that
     * result (extras "type" and "path"), or null if saving did not succeed within 5 s.
     */
    public static Intent runLoading(Activity caller) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, started.intent).setup().get();
        TextView go = loading.findViewById(R.id.tv_activity_loading_go);
        boolean saved = settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the button shows 1 s after saving
            return "保存成功".contentEquals(go.getText());
        });
        if (!saved) {
            return null;
        }
        go.performClick();
        Intent result = shadowOf(loading).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, shadowOf(loading).getResultCode(), result);
        return result;
    }

    /** Runs the main looper, with short real waits for background threads, until done or 15 s pass. */
    public static boolean settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Runs the main looper for about two seconds. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo on the device: a JPEG in DCIM/Camera filled with one colour, top half darker. */
    public static File photo(String name, int width, int height, int color) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * The device reports OpenGL ES 2.0, as a phone does, so GPUImage and GPUImageView construct. Robolectric
     * has no EGL: a GPU filter's output still cannot be computed here.
     */
    public static void reportGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }
}
