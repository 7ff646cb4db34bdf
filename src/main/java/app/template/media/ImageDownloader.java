/*
 * Performs a blocking HTTP GET and streams the response body into a file at the given path,
 * creating missing parent folders. The result goes to onSuccess with the path, or to fail with an
 * exception. It runs on the caller's thread, so callers run it in the background; each call builds
 * its own OkHttpClient.
 */
package app.template.media;

import app.image.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader {

    public ImageDownloader() {
    }

    /**
     * 下载网络图片,同步方法，可能阻塞线程
     *
     * @param url      下载地址
     * @param filePath 存储路径
     */
    public void downloadFile(String url, String filePath, DownloadCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Call call = client.newCall(builder.build());
        try {
            // execute() blocks until the response arrives; network errors throw IOException and go
            // to fail.
            Response response = call.execute();
            // Non-2xx statuses go to fail with a generic Exception rather than an IOException.
            if (response.isSuccessful()) { // 网络请求成功
                InputStream ips = response.body().byteStream();
                File toFile = new File(filePath);
                if (!toFile.getParentFile().exists()) {
                    toFile.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024 * 1024];
                int len = 0;
                while ((len = ips.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                IoUtils.close(ips);
                IoUtils.close(out);
                // onSuccess runs only after the whole body has been written and both streams
                // closed.
                callback.onSuccess(filePath);
            } else { // 网络请求失败
                Exception exception = new Exception("网络请求失败");
                callback.fail(exception);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.fail(e);
        }
    }

    public interface DownloadCallback {
        void onSuccess(String path);

        void fail(Exception e);
    }

}
