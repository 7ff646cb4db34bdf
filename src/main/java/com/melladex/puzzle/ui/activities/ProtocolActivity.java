/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the intent's type
 * extra. The agreement is read from an asset on the io scheduler, has the app name substituted in,
 * and is loaded as HTML on the main thread. The policy is a remote page whose query carries the
 * app channel.
 */
package com.melladex.puzzle.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.utils.PackageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

public class ProtocolActivity extends BaseActivity {

    public WebView webView;
    public ImageView backButton;
    public TextView titleText;

    @Override public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override public void initView() {
        webView = findViewById(R.id.protocol_webview);
        backButton = findViewById(R.id.protocol_back);
        titleText = findViewById(R.id.title_name_textview);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override public void loadData() {
        // JavaScript is enabled before either page loads, so both the asset HTML and the remote
        // page can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        int type = getIntent().getIntExtra("type", 0);

        // A missing extra counts as 0, the agreement; any other value shows the policy.
        if (type == 0) {
            loadUserAgreement();
        } else {
            loadPrivacyPolicy();
        }
    }

    public final void loadUserAgreement() {
        Observable.just("user-agree.html")
                .map(new Function<String, String>() {
                    @Override public String apply(String str) throws Exception {
                        InputStream is = getAssets().open(str);
                        // The buffer is sized from available() and filled with a single read. The
                        // bytes are decoded with the platform default charset, which is UTF-8 on
                        // Android.
                        int length = is.available();
                        byte[] buffer = new byte[length];
                        is.read(buffer);
                        String contentStr = new String(buffer);

                        // Every occurrence of a fixed generic phrase is replaced by the app's
                        // label.
                        String newContentStr = contentStr.replace("本应用",
                                                                  PackageUtils.getAppName(activity));
                        is.close();
                        return newContentStr;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override public void accept(String content) throws Exception {

                        // Two channel names get a fixed contact block appended as an extra HTML
                        // paragraph. Both branches then load the page the same way, as UTF-8
                        // text/html with a null base URL.
                        if (PackageUtils.getChannelName(activity)
                                        .equals("ja_mz") || PackageUtils.getChannelName(activity)
                                        .equals("ja_vivo")) {

                            content += "<br/><p>" + "公司名称:示例公司" + "<br/>" + "注册地址：示例省示例市示例路1号" + "<br/>" + "常用办公地址:示例省示例市示例路1号" + "<br/>" +
                                    "信息保护负责人: 张三" + "<br/>" + "信息保护负责人联系电话: 00000000000" + "<br/>" + "<br/>" + "</p >";

                            webView.loadDataWithBaseURL(null,
                                                        content,
                                                        "text/html",
                                                        "UTF-8",
                                                        null);
                        } else {
                            webView.loadDataWithBaseURL(null,
                                                        content,
                                                        "text/html",
                                                        "UTF-8",
                                                        null);
                        }
                    }
                });

    }

    public final void loadPrivacyPolicy() {
        // getChannel, not getChannelName as used above, supplies the channel query value.
        String url = "https://www.app-docs.example/puzzle/privacy.html?" + "channel=" + PackageUtils.getChannel(
                activity);
        webView.loadUrl(url);
    }
}
