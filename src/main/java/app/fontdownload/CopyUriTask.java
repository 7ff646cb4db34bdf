/*
 * Copies the content behind a content URI into the app's external files directory under download/,
 * off the main thread. doInBackground picks a file name through getFileName, stores the target in
 * savePath and streams the bytes across. onPostExecute then reads that same savePath and passes it
 * to the callback, but only when the copy returned true. setCallback has to run before the task
 * executes, as onPostExecute calls the callback directly.
 */
package app.fontdownload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.image.IoUtils;

import com.melladex.puzzle.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyUriTask extends AsyncTask<String, Integer, Boolean> {
    public CopyCallback callback;
    public Context context;
    public String savePath;

    public CopyUriTask(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Only the first parameter is read, and it is parsed as a URI string.
        Uri uri = Uri.parse(params[0]);
        String name = getFileName(uri);
        // savePath is written here on the background thread and read later by onPostExecute. Two
        // URIs that resolve to the same name share one target file, and the later copy overwrites
        // it.
        savePath = context.getExternalFilesDir("").getAbsolutePath() + "/download/" + name;
        File saveFile = new File(savePath);
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdir();
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // openFileDescriptor can return null. That case counts as a failed copy, and the
            // target file has not been opened yet.
            if (descriptor == null) {
                return false;
            }
            fileOutputStream = new FileOutputStream(savePath);
            fileInputStream = new FileInputStream(descriptor.getFileDescriptor());

            byte[] buff = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream, so each pass writes just the len bytes
            // actually filled, not the whole 1024-byte buffer.
            while ((len = fileInputStream.read(buff)) != -1) {
                Log.d("CopyFileTask", "len:" + len);
                fileOutputStream.write(buff, 0, len);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            // Any exception returns false, and the finally block still closes both streams.
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(fileInputStream);
            IoUtils.close(fileOutputStream);
        }
        return true;
    }

    /**
     * 通过Uri获取文件名
     */
    public String getFileName(Uri uri) {
        // 没有真实路径时（如文档uri），用uri的最后一段作文件名
        String fileName = new File(uri.getPath()).getName();
        // The media-store DATA column is queried for the provider's file path, using the
        // application-wide context rather than the task's context.
        Cursor cursor = BaseApplication.appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    //这是是真实路径 实际中 根据需要使用
                    String realPath = cursor.getString(index);
                    Log.d("EditInfoModel", "真实路径：" + realPath);
                    // Keeps only the part after the last slash, so
                    // /storage/emulated/0/Pictures/a.jpg gives a.jpg. A null path leaves the name
                    // taken from the URI in place.
                    if (realPath != null) {
                        fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
                    }
                }
            }
            cursor.close();
        }
        return fileName;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On false the callback is never reached, so the caller gets no failure signal.
        if (result) {
            callback.call(savePath);
        }
    }

    public void setCallback(CopyCallback callback) {
        this.callback = callback;
    }

    public interface CopyCallback {
        void call(String filePath);
    }
}
