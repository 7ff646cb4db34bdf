/*
 * Renders one filter preview off the main thread and writes it to a PNG file. The caller builds
 * the task with a filter, the target file and that file's path string, then starts it with the
 * source bitmap as the only argument. It may also set a Callback, which later gets the path on the
 * main thread, or null if the file could not be opened.
 */
package app.filter.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.image.IoUtils;

import com.melladex.imageeditor.modules.filter.FilterItemGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FilterSaveTask extends AsyncTask<Bitmap, Void, String> {
    public FilterItemGenerator.FilterEnum filter;
    public String path;
    public File file;
    public Callback callback;

    public FilterSaveTask(FilterItemGenerator.FilterEnum filter, String path, File file) {
        this.filter = filter;
        this.path = path;
        this.file = file;
    }

    @Override
    public String doInBackground(Bitmap... bitmaps) {
        // One lock shared by all tasks, so only one preview is rendered and written at a time
        synchronized (String.class) {
            // Missing parent folders are created first, because opening the stream in a folder
            // that does not exist throws.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                // The filter works on a mutable ARGB_8888 copy, not on the bitmap the caller
                // passed in.
                Bitmap originalBitmap = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
                Bitmap filterImg = Bitmap.createBitmap(originalBitmap);
                Bitmap result = filter.filterBitmap(filterImg);
                result.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (os != null) {
                    IoUtils.closeQuietly(os);
                }
            }
            return path;
        }
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        if(this.callback != null) {
            this.callback.call(s);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void call(String result);
    }
}
