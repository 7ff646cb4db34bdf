/*
 * Turns the WebView cached under "webview" into a saved image through WebPuzzleUtils and reports
 * the resulting path to the ResultCallback.
 */
package app.puzzle.task;

import android.webkit.WebView;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.utils.WebPuzzleUtils;

public class WebViewCaptureTask extends BaseTask {

    public WebView webView;

    public WebViewCaptureTask() {
        webView = (WebView) BaseApplication.takeCache("webview");
    }


    @Override
    public void execute() {
        WebPuzzleUtils webPuzzleUtils = new WebPuzzleUtils();
        // The callback is attached before getWebViewBitmap starts, so a result delivered during
        // that call still reaches it.
        webPuzzleUtils.setWebPuzzleCallback(new WebPuzzleUtils.WebPuzzleCallback() {
            @Override
            public void call(String imagePath) {
                // Only success is reported. callback is not null-checked, so it must be set before
                // execute.
                callback.onSuccess(imagePath);
            }
        });
        // The application context is passed here, together with the cached WebView.
        webPuzzleUtils.getWebViewBitmap(BaseApplication.appContext, webView);
    }

    @Override
    public void clear() {
        webView = null;
    }

    @Override
    public boolean isValid() {
        return !(webView == null);
    }
}
