package com.melladex.puzzle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.ui.activities.FirstActivity;
import com.melladex.puzzle.ui.activities.LoadingActivity;
import com.melladex.puzzle.utils.SaveUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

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
     * The server stand-in for each test of a class: {@code new Server()} starts before each test,
     * {@code Server.whenAsked()} only at startWithAppInfo; either stops after the test (or when the test stops it).
     */
    public static final class Server extends ExternalResource {
        private final boolean atStart;
        private StubServer stub;
        private Path copy;

        public Server() {
            this(true);
        }

        private Server(boolean atStart) {
            this.atStart = atStart;
        }

        public static Server whenAsked() {
            return new Server(false);
        }

        @Override
        protected void before() throws IOException {
            if (atStart) {
                stub = startServer();
            }
        }

        @Override
        protected void after() {
            stop();
        }

        public String baseUrl() {
            return stub.baseUrl();
        }

        /** Stops the server (the app's URLs point at it no more) and deletes its copy of the data. */
        public void stop() {
            stopServer(stub);
            stub = null;
            if (copy != null) {
                try (Stream<Path> files = Files.walk(copy)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                copy = null;
            }
        }

        /** Starts over on a copy of the server's data with this app info. */
        public void startWithAppInfo(int versionCode, int sincevsCode) throws IOException {
            stop();
            Path src = Paths.get("stubs/host/server/data");
            copy = Files.createTempDirectory("app-info-server");
            try (Stream<Path> files = Files.walk(src)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = copy.resolve(src.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to);
                    }
                }
            }
            String info = new String(Files.readAllBytes(src.resolve("app_info.json")), StandardCharsets.UTF_8)
                    .replaceFirst("\"versionCode\": \\d+", "\"versionCode\": " + versionCode)
                    .replaceFirst("\"versionName\": \"[^\"]*\"", "\"versionName\": \"" + versionCode + ".0\"")
                    .replaceFirst("\"sincevsCode\": \\d+", "\"sincevsCode\": " + sincevsCode);
            Files.write(copy.resolve("app_info.json"), info.getBytes(StandardCharsets.UTF_8));
            System.setProperty("stub.server.data", copy.toString());
            try {
                stub = startServer();
            } finally {
                System.clearProperty("stub.server.data");
            }
        }
    }

    /** The user agreed to the privacy terms on an earlier launch: the app starts its SDKs. */
    public static void consentGiven() {
        SaveUtils.putBoolean("read_protocol", true);
        BaseApplication.instance.initSdks();
    }

    /**
     * The gallery ignores a tap (opening it, confirming a crop) within 800 ms of its last one, timed on a
     * static field (PictureSelector's DoubleUtils) that outlives a test, in real time (System.currentTimeMillis:
     * Robolectric's clock answers it only in the classes it instruments, not in the gallery's): forget the last tap.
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
        // the gallery library keeps opened streams by URI for the process: an earlier test's picture had the same URI
        com.luck.picture.lib.io.ArrayPoolProvide.getInstance().clearMemory();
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
    public static PictureSelectorActivity pickInGallery(Intent galleryIntent, int count)
            throws InterruptedException, ReflectiveOperationException {
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, galleryIntent).setup().get();
        RecyclerView list = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        settleUntil(() -> list.getChildCount() > count);
        int ticked = 0;
        for (int i = 0; i < list.getChildCount() && ticked < count; i++) {
            View check = list.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck);
            if (check != null) { // the first cell may be the camera
                check.performClick();
                ticked++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        freshGallery(); // its opening was the last tap; a cropper opened now, or the next opening, counts
        gallery.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // done when the gallery closes with its result, or has opened its cropper
        settleUntil(() -> gallery.isFinishing() || shadowOf(gallery).peekNextStartedActivity() != null);
        return gallery;
    }

    /** uCrop's screen: once the photo shows, the crop button keeps the frame as set. */
    public static Activity confirmCrop(Intent intent) throws Exception {
        Activity crop = start(intent);
        ImageView cropImage = crop.findViewById(com.luck.picture.lib.R.id.image_view_crop);
        assertTrue(waitFor(() -> cropImage.getDrawable() != null));
        shadowOf(crop).clickMenuItem(com.luck.picture.lib.R.id.menu_crop);
        assertTrue(waitFor(crop::isFinishing));
        return crop;
    }

    /** The home screen's tile at the position (the grid laid out tall enough for all of them) is tapped. */
    public static void clickTile(FirstActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.recycler_activity_first);
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Forgets the screens the activity has started so far. */
    public static void drainStarted(Activity activity) {
        ShadowActivity screen = shadowOf(activity);
        while (screen.getNextStartedActivityForResult() != null || screen.getNextStartedActivity() != null) {
            // the record of screens opened so far
        }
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

    /** As settleUntil, with three times its patience for the gallery and uCrop's background work. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return settleUntil(done) || settleUntil(done) || settleUntil(done);
    }

    /** Runs the main looper for about two seconds. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo on the device: in DCIM/Camera, filled with one colour. */
    public static File photo(String name, int width, int height, int color) throws IOException {
        return photo(name, width, height, canvas -> canvas.drawColor(color));
    }

    /** A photo on the device: in DCIM/Camera (JPEG when named .jpg, else PNG), drawn by the painter on a white canvas. */
    public static File photo(String name, int width, int height, Consumer<Canvas> painter) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        painter.accept(canvas);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        }
        return file;
    }

    /** The image at a content URI (what the app hands out for a saved picture). */
    public static Bitmap read(String uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertNotNull(bitmap);
            return bitmap;
        }
    }

    /** Colour within tolerance per channel (alpha too). */
    public static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance
                && Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    public static void assertNear(int expected, int actual, int tolerance) {
        assertTrue(String.format("expected %08X, got %08X", expected, actual), near(expected, actual, tolerance));
    }

    /** Draws the window as the screen shows it. */
    public static Bitmap drawScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger down and up at the point (view coordinates). */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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
