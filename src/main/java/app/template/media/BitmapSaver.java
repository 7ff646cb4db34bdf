/*
 * Renders a template to a bitmap away from the calling thread and stores it as a quality-100 JPEG
 * where the gallery can see it. renderAndSave passes the renderer's output to saveBitmap, which
 * writes a timestamped JPEG file. On Android Q and later it then copies that file into MediaStore
 * through saveToMediaStore and deletes it; older versions write straight into DCIM/photo_puzzle
 * and broadcast a media scan. The optional callback gets the saved location (a content URI string
 * on Q+, a file path before Q) or an error, on whichever thread ran saveBitmap.
 */
package app.template.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.image.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executors;

public class BitmapSaver {

    public TemplateRenderer renderer;
    public Context context;
    /**
     * Optional; every report below checks it for null first, so a saver without a callback saves
     * silently.
     */
    public SaveCallback callback;

    public BitmapSaver(Context context, TemplateRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
    }

    public void renderAndSave(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = renderer.renderBitmap();
                saveBitmap(bitmap);
            }
        };
        // Rendering and saving run on a fresh single-thread executor, so the callback is invoked
        // on that worker thread, not the main thread.
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    public final void saveBitmap(Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q+ the JPEG is first staged in app-specific external storage, which needs no
                // storage permission, and saveToMediaStore copies it from there.
                path = context.getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            } else {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/photo_puzzle/" + System.currentTimeMillis() + ".jpg";
            }
            // Creates the folder when missing (DCIM/photo_puzzle below Q).
            new File(path).getParentFile().mkdirs();
            outputStream = new FileOutputStream(path);
            // compress writes through the stream directly; the stream itself is closed only in
            // finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The display name takes a fresh timestamp, so it can differ by a few milliseconds
                // from the staging file's name.
                String fileName = System.currentTimeMillis() + ".jpg";
                // From here on, path holds the content URI string, or null if saving failed
                // (saveToMediaStore has then reported onError).
                path = saveToMediaStore(path, fileName);
            } else {
                scanFile(context, new File(path));
            }
            // A null path means saveToMediaStore has already reported onError, so success is not
            // reported as well.
            if (callback != null && path != null) {
                callback.call(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        } finally {
            IoUtils.close(outputStream);
        }
    }

    /**
     * Legacy media-scanner broadcast so the gallery indexes the new file; saveBitmap uses it only
     * below Q.
     */
    public static void scanFile(Context ctx, File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        ctx.sendBroadcast(intent);
    }

    /**
     * Creates a MediaStore image row under DCIM, copies the staged file into it in 1 MiB chunks,
     * and returns the row's content URI as a string. A rejected insert or a failed copy reports
     * onError and returns null, and a partly written row is removed. saveBitmap calls this only on
     * Q+, so the pre-Q branch below is not reached from there.
     */
    public final String saveToMediaStore(String path, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            String absoluteFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + displayName;
            values.put(MediaStore.MediaColumns.DATA, absoluteFilePath);
        }
        ContentResolver cr = context.getContentResolver();
        // insert returns null when the provider refuses the row; that case goes to the final else
        // branch.
        Uri insertUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri != null) {
            OutputStream os = null;
            FileInputStream fis = null;
            boolean copied = false;
            try {
                byte[] data = new byte[1024 * 1024];
                int len;
                os = cr.openOutputStream(insertUri);
                fis = new FileInputStream(path);
                while ((len = fis.read(data)) != -1) {
                    os.write(data, 0, len);
                    os.flush();
                }
                copied = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(os);
                IoUtils.close(fis);
            }
            // 删除原文件
            File needRemoveFile = new File(path);
            // The staging file is deleted whether or not the copy succeeded.
            needRemoveFile.delete();
            if (!copied) {
                // 复制失败：删除不完整的条目并报告错误
                cr.delete(insertUri, null, null);
                if (callback != null) {
                    callback.onError();
                }
                return null;
            }
            return insertUri.toString();
        } else {
            if (callback != null) {
                callback.onError();
            }
            return null;
        }
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }
    public interface SaveCallback {
        void call(String path);
        void onError();
    }
}
