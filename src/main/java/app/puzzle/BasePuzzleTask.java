/*
 * Shared state and helpers for the tasks that stitch the beans' images into one JPEG. Subclasses
 * read the context, beans, width and totalHeight fields, open each source through openStream and
 * free intermediate bitmaps with recycleBitmap. They post results through mainHandler to the
 * PuzzleCallback given to setCallback.
 */
package app.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melladex.puzzle.bean.PuzzleBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public abstract class BasePuzzleTask implements PuzzleTask {

    public Context context;
    public List<PuzzleBean> beans;
    public int width;
    public PuzzleCallback callback;
    public int totalHeight;
    /**
     * Bound to the main looper, so anything posted here, including callback calls, runs on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    public BasePuzzleTask(Context context, List<PuzzleBean> beans, int width) {
        this.context = context;
        this.beans = beans;
        this.width = width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setCallback(PuzzleCallback callback) {
        this.callback = callback;
    }

    public InputStream openStream(String path) {
        InputStream is = null;
        if (path.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.parse(path);
            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Skips null and already recycled bitmaps, so callers may pass one that
     * VerticalPuzzleTask.cropBitmap has already recycled.
     */
    public void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }

    public interface PuzzleCallback {
        void call(String endPath);

        void fail(Exception e);
    }
}
