/*
 * Shows a web page whose address arrives in the "address" extra, and lets the user save that page
 * as an image. The save button places the WebView in the application cache and starts
 * LoadingActivity for a result. When that result comes back OK with a "path", the path is stored
 * as a record and opened in CommonImageActivity. Tapped links stay inside the same WebView. The
 * header title follows the page title, both when a page loads and when the user goes back through
 * history.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.data.RecordRepository;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.RecordBean;

public class WebPuzzleActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout toolbar;
    public ImageView backButton;
    public TextView saveButton;
    public TextView titleText;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 整页截图：须在创建 WebView 之前开启，否则 draw 只画出可见部分
        WebView.enableSlowWholeDocumentDraw();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.title_text);
        webView = findViewById(R.id.web_view);
        saveButton = findViewById(R.id.save_btn);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        String address = getIntent().getStringExtra("address");

        // JavaScript, DOM storage, wide viewport and overview mode let ordinary pages run and open
        // fully zoomed out to fit the screen, with pinch zoom available.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(address);
        // The client loads the requested URL itself and returns true, so every navigation stays in
        // this WebView instead of going to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });

        // Only the title callback is overridden, and each new page title replaces the header text.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the LoadingActivity request code with RESULT_OK is handled. The returned "path" is
        // saved as a type-2 record, and then the preview opens with type 1.
        if (requestCode == LoadingActivity.Companion.getRequestCode() && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            saveRecord(path);
            Intent intent = new Intent(activity, CommonImageActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first. The activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            // After goBack the header title is read from the history list's current entry, so it
            // names the page being returned to.
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            titleText.setText(webBackForwardList.getCurrentItem().getTitle());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // The toolbar back button finishes the activity at once, unlike the system back
                // key, which first steps back through page history.
                finish();
                break;
            case R.id.save_btn:
                // The live WebView is handed over through the application cache under the key
                // "webview". Any screen that needs it must read it back with that same key.
                BaseApplication.putCache("webview", webView);
                Intent intent = new Intent(activity, LoadingActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, LoadingActivity.Companion.getRequestCode());
                break;
        }
    }

    /**
     * Builds a record stamped with the current time in milliseconds and type 2, then stores it
     * through the shared RecordRepository instance.
     */
    public final void saveRecord(String path) {
        RecordBean recordBean = new RecordBean();
        recordBean.setTime(System.currentTimeMillis());
        recordBean.setPath(path);
        recordBean.setType(2);
        RecordRepository.INSTANCE.saveRecord(recordBean);
    }
}
