/*
 * Captures a WebView's page into a bitmap on the calling thread, then saves it on the background
 * executor. The resulting location is posted to the registered callback on the main thread. The
 * callback field is read only when the result is posted, so it can be set any time before then.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.image.BitmapUtils;
import app.tasks.TaskExecutors;

/**
 * 网页截图：把 WebView 的整页内容画成一张图，保存后回调图片地址
 */
public class WebPuzzleUtils {

    /**
     * 截图高度上限，防止超长网页申请过大的 Bitmap
     */
    private static final int MAX_HEIGHT = 20000;

    /**
     * Read on the main thread when saving finishes; whichever callback is set at that moment
     * receives the path.
     */
    private WebPuzzleCallback webPuzzleCallback;
    /**
     * Bound to the main looper so the callback runs on the UI thread whichever thread saved the
     * file.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setWebPuzzleCallback(WebPuzzleCallback webPuzzleCallback) {
        this.webPuzzleCallback = webPuzzleCallback;
    }

    /**
     * 在主线程绘制，压缩和写入在子线程；Q 及以上存入相册返回 content uri，以下写入 DCIM/puzzle 返回文件路径
     */
    public void getWebViewBitmap(Context context, WebView webView) {
        int width = webView.getWidth();
        // 整页高度 = 内容高度 * 缩放；内容高度未知时取视图高度
        int height = Math.max((int) (webView.getContentHeight() * webView.getScale()), webView.getHeight());
        // For example, content height 8000 at scale 3.0 gives 24000, which is cut to 20000, and
        // the rest of the page is not captured.
        height = Math.min(height, MAX_HEIGHT);
        // A zero-sized view, such as one before layout, still yields a 1×1 bitmap, because
        // createBitmap rejects zero sizes.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent parts of the page come out white, which matters for the JPEG branch, since
        // JPEG has no alpha.
        canvas.drawColor(Color.WHITE);
        // 直接调用 draw 时画布不随滚动平移，页面坐标即画布坐标，从页面顶部开始
        webView.draw(canvas);

        // The application context keeps the background task from holding a reference to the
        // Activity.
        final Context appContext = context.getApplicationContext();
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // saveToGallery 写的是 PNG
                    path = BitmapUtils.saveToGallery(appContext, System.currentTimeMillis() + ".png", "image/png", bitmap);
                } else {
                    // Below Q the file goes in the directory returned by SavePathUtils and is
                    // named after the current time in milliseconds.
                    path = SavePathUtils.getPuzzlePath(appContext) + "/" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.saveBitmap(appContext, path, bitmap, Bitmap.CompressFormat.JPEG, 100, false, true);
                }
                // The bitmap is recycled once saved and must not be used after this; the callback
                // receives only the path.
                bitmap.recycle();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no callback is set when the result arrives, the path is dropped.
                        if (webPuzzleCallback != null) {
                            webPuzzleCallback.call(path);
                        }
                    }
                });
            }
        });
    }

    public interface WebPuzzleCallback {
        void call(String imagePath);
    }
}
