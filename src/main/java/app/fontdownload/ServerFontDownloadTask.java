/*
 * Downloads a single font file straight to savePath with HttpURLConnection and renders a JPEG
 * preview beside it, with no archive step. The constructor prepares the target directory,
 * doInBackground streams the body and calls renderPreview, and onPostExecute passes savePath as
 * the font path to the listener. The listener has to be set before execution. Toasts are shown
 * directly because onPreExecute and onPostExecute already run on the UI thread.
 */
package app.fontdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.image.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器字体下载
 */
public class ServerFontDownloadTask extends AsyncTask<Void, Void, Boolean> {

    public String url;
    public String savePath;
    public String previewPath;
    public ServerDownloadListener listener;
    public Context context;

    public ServerFontDownloadTask(String url, String savePath, Context context) {
        this.url = url;
        this.savePath = savePath;
        this.context = context;
        File file = new File(savePath);
        // Only a newly created directory gets a .nomedia file. Android's media scanner then skips
        // the folder, including the preview images, and a directory that already exists is left as
        // is.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            File noMediaFile = new File(file.getParentFile(), ".nomedia");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(noMediaFile);
                // The marker's contents do not matter, only its presence.
                fileOutputStream.write("nomedia".getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Log.d("ServerDownloadTask", url);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL netUrl = new URL(url);
            urlConnection = (HttpURLConnection) netUrl.openConnection();
            // 15 * 1000 ms gives 15 seconds for connecting and 15 for each read wait. A timeout
            // throws and ends in false.
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            // getInputStream throws for HTTP error statuses, so a 404 or 500 also lands in the
            // catch and returns false.
            inputStream = urlConnection.getInputStream();
            File saveFile = new File(savePath);
            fileOutputStream = new FileOutputStream(saveFile);
            byte[] buff = new byte[1024 * 1024];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                Log.d("DownloadTask", "持续下载 len:" + len + "  total:" + inputStream.available());
                fileOutputStream.write(buff, 0, len);
            }

            //保存预览图片
            previewPath = renderPreview(savePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fileOutputStream != null) {
                IoUtils.close(fileOutputStream);
            }
            if (inputStream != null) {
                IoUtils.close(inputStream);
            }
        }
    }

    /**
     * 渲染字体的预览图片
     */
    public final String renderPreview(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File fontFile = new File(path);
        String fontName = fontFile.getName();
        // The text before the first dot is both the drawn string and the preview file name, which
        // has no extension.
        String[] splitName = fontName.split("\\.");
        if (splitName != null) {
            fontName = splitName[0];
        }
        Typeface typeface = Typeface.createFromFile(fontFile);
        String bitmapPath = fontFile.getParentFile().getAbsolutePath() + "/" + fontName;
        File bitmapFile = new File(bitmapPath);
        Bitmap bitmap = FontBitmapRenderer.renderText(fontName, typeface);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            // Compression failures are only logged, and the path is returned regardless.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                IoUtils.close(fileOutputStream);
            }
        }
        return bitmapPath;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Called for both outcomes. previewPath stays null if the download failed before
        // rendering.
        listener.onFinished(result, savePath, previewPath);
        if (result) {
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            Log.d("DownloadTask", "下载完成");
        }
    }

    public void setListener(ServerDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
        Log.d("DownloadTask", "开始下载");
    }

    public interface ServerDownloadListener {
        void onFinished(Boolean isSuccess, String fontPath, String previewPath);
    }
}
