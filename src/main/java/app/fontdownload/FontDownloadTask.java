/*
 * Downloads a font archive with OkHttp, unpacks it, and keeps the first .ttf found together with a
 * JPEG preview. doInBackground runs the whole chain: it writes the body to savePath, extracts into
 * the unzip directory, searches with findFontFile, copies the hit with copyFont, deletes the
 * archive and unzip directory, then renders the preview with saveBitmapAsJpeg. fontPath and
 * previewPath are filled on the worker thread and handed to the listener in onPostExecute, so
 * setListener must be called before execution. Toasts are posted through a main-looper Handler.
 */
package app.fontdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.archive.ArchiveUtils;
import app.image.IoUtils;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FontDownloadTask extends AsyncTask<Void, Void, Boolean> {

    public String url;
    public String savePath;
    public String unzipPath;
    public String fontPath;
    public String previewPath;
    public FontDownloadListener listener;
    public Context context;
    /**
     * Bound to the main looper so that posted toasts run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public FontDownloadTask(String url, String savePath, Context context) {
        this.url = url;
        this.savePath = savePath;
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        OkHttpClient httpClient = new OkHttpClient();
        CacheControl cacheControl = new CacheControl.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.cacheControl(cacheControl);
        Call call = httpClient.newCall(requestBuilder.build());
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            Response response = call.execute();
            // A non-success status skips to the false at the end of the method. The finally block
            // still runs.
            if (response.isSuccessful()) {
                inputStream = response.body().byteStream();
                fileOutputStream = new FileOutputStream(savePath);
                // Uses a 1 MB buffer. available() in the log reports only what can be read without
                // blocking, not the download size.
                byte[] buff = new byte[1024 * 1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    Log.d("DownloadTask", "持续下载 len:" + len + " total:" + inputStream.available());
                    fileOutputStream.write(buff, 0, len);
                }
                //解压
                String unzipTo = context.getExternalFilesDir("").getAbsolutePath() + "/unzip";
                // The extractor is chosen from the URL suffix, matched case-sensitively. Any other
                // suffix extracts nothing, and the search below scans the unzip directory as it
                // stands.
                if (url.endsWith(".rar")) {
                    ArchiveUtils.extractRar(savePath, unzipTo);
                } else if (url.endsWith(".zip")) {
                    ArchiveUtils.extractZip(savePath, unzipTo);
                }
                // findFontFile returns null when no .ttf exists, and copyFont passes that null
                // through as fontPath. That null is what makes this method return false.
                fontPath = copyFont(findFontFile(new File(unzipTo)));

                // Both deletes come before the preview is rendered. The preview reads the copy
                // under font/, not the extracted file.
                delete(savePath);
                delete(unzipTo);

                //保存预览图片
                previewPath = saveBitmapAsJpeg(fontPath);
                // 压缩包里没有ttf字体也是失败
                return fontPath != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(fileOutputStream);
        }
        // 状态码不成功，没有下载
        return false;
    }

    /**
     * Copies a found font into the font/ directory under its own name, creating the directory on
     * first use. Returns the new path, or null for an empty path or any I/O failure.
     */
    public final String copyFont(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File fontFile = new File(filePath);
        String copyPath = context.getExternalFilesDir("").getAbsolutePath() + "/font/" + fontFile.getName();
        File copyFile = new File(copyPath);
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(fontFile);
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            if (!copyFile.getParentFile().exists()) {
                copyFile.getParentFile().mkdirs();
            }
            fileOutputStream = new FileOutputStream(copyFile);
            fileOutputStream.write(buff);
        } catch (Exception e) {
            e.printStackTrace();
            // 复制失败，没有字体文件
            return null;
        } finally {
            IoUtils.close(fileOutputStream);
            IoUtils.close(inputStream);
        }
        return copyPath;
    }

    /**
     * 查找ttf格式的字体文件
     */
    public final String findFontFile(File dir) {
        // Searches depth-first in listFiles order, and the first .ttf or .TTF file ends the
        // search. Mixed case such as .Ttf is not matched, and a path that is not a directory
        // yields null.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().endsWith(".ttf") || file.getName().endsWith(".TTF")) {
                        return file.getAbsolutePath();
                    }
                } else {
                    String found = findFontFile(file);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除文件
     */
    public void delete(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // File.delete removes only files and empty directories, so children are deleted
        // recursively before the directory itself.
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and the directory is then left in place.
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f.getAbsolutePath());
        }
        file.delete();
    }

    /**
     * 保存字体的预览图片
     */
    public final String saveBitmapAsJpeg(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File fontFile = new File(path);
        String fontName = fontFile.getName();
        // Drops everything from the first dot on, so MyFont.v2.ttf becomes MyFont. That string is
        // both the drawn text and the preview file name.
        String[] splitName = fontName.split("\\.");
        if (splitName != null) {
            fontName = splitName[0];
        }
        Typeface typeface = Typeface.createFromFile(fontFile);
        // The preview sits beside the font under the bare name with no extension, e.g. font/MyFont
        // next to font/MyFont.ttf.
        String bitmapPath = fontFile.getParentFile().getAbsolutePath() + "/" + fontName;
        File bitmapFile = new File(bitmapPath);
        Bitmap bitmap = FontBitmapRenderer.renderText(fontName, typeface);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            // A failed write is only logged, and the path is still returned.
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
        // Runs on the UI thread. The listener is called before the toast or cleanup, and on
        // failure fontPath and previewPath may be null.
        listener.onFinished(result, fontPath, previewPath);
        if (result) {
            Log.d("DownloadTask", "下载完成");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // On failure the downloaded archive is removed as well.
            delete(savePath);
            delete(unzipPath);
        }
    }

    public void setListener(FontDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
            }
        });
        Log.d("DownloadTask", "开始下载");
    }

    public interface FontDownloadListener {
        void onFinished(Boolean isSuccess, String fontPath, String previewPath);
    }
}
