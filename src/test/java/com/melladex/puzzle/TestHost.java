package com.melladex.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
    }

    /** Runs the main looper, with short real waits for background threads, until done or 5 s pass. */
    public static boolean settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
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
}
