/*
 * Opens a font website in a WebView and turns a zip or rar download started from the page into a
 * background font download. Links followed in the page load in the same view. When the download
 * task reports success, the activity returns RESULT_OK to its caller with an "operate" extra of
 * 110 and closes. The back button just closes it.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.fontdownload.FontDownloadTask;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;

public class TypefaceWebActivity extends BaseActivity {
    public ImageView backImageView;
    public WebView webView;
    public String homeUrl = "https://www.freefontspro.com/cn/";

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        backImageView = findViewById(R.id.btn_web_back);

        webView = findViewById(R.id.web_view);
        webView.loadUrl(homeUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        webView.getSettings().setSupportZoom(true);
        // A 25 percent initial scale with a wide viewport shows pages zoomed out; built-in zoom
        // controls let the user zoom in.
        webView.setInitialScale(25);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Logs the target and loads it in this same view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("WebViewActivity", request.getUrl().toString());


                    view.loadUrl(request.getUrl().toString());
                } else {
                    Log.d("WebViewActivity", request.toString());
                    view.loadUrl(request.toString());
                }

                return false;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d("TypefaceWebActivity", "onDownloadStart() called with: url = [" + url + "], " +
                        "userAgent = [" + userAgent + "], contentDisposition = [" + contentDisposition +
                        "], mimetype = [" + mimetype + "], contentLength = [" + contentLength + "]");

                // The saved file is named by the current milliseconds under the app's external
                // files directory, for example <dir>/1700000000000.zip. Any URL not ending in .zip
                // or .rar leaves finalPath null, and the task receives that null.
                String finalPath = null;
                if (!TextUtils.isEmpty(url) && url.endsWith(".zip")) {
                    finalPath = getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".zip";
                } else if (!TextUtils.isEmpty(url) && url.endsWith(".rar")) {
                    finalPath = getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".rar";
                }

                FontDownloadTask downloadTask = new FontDownloadTask(url, finalPath, activity);
                downloadTask.setListener(new FontDownloadTask.FontDownloadListener() {
                    @Override
                    public void onFinished(Boolean isSuccess, String fontPath, String previewPath) {
                        if (isSuccess) {
                            // The result reuses the launching intent with "operate" set to 110. A
                            // failed download leaves the activity open, and the font and preview
                            // paths are not used here.
                            Intent finalIntent = getIntent();
                            finalIntent.putExtra("operate", 110);
                            setResult(RESULT_OK, finalIntent);
                            finish();
                        }
                    }
                });
                downloadTask.execute();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
