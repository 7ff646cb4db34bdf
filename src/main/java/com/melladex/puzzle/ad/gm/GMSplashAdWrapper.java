/*
 * Loads a full-screen splash ad through the com.bytedance.msdk mediation SDK into the given
 * container and hands control back to the caller through SplashAdCallback.next(). The constructor
 * registers the wrapper as an observer of the activity's lifecycle, so ON_DESTROY destroys the ad
 * and drops the activity and container. Call setCallback() before loadSplashAd(), because the SDK
 * listeners read the callback field only when an event fires. A successful load leads straight to
 * showAd(container). A load failure, a timeout, a show failure, a dismissal or a skip each end in
 * next().
 */
package com.melladex.puzzle.ad.gm;

import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.utils.PackageUtils;

public class GMSplashAdWrapper implements LifecycleObserver {

    /**
     * Both are set to null in destroy(), and loadSplashAd() reads both, so loading must happen
     * before the activity reaches ON_DESTROY.
     */
    private FragmentActivity activity;
    private FrameLayout container;
    /**
     * May stay null: every listener checks it before calling next(), so with no callback the
     * events are only logged.
     */
    private SplashAdCallback callback;
    private Lifecycle lifecycle;
    /**
     * Holds the current ad. loadSplashAd() destroys the previous one before replacing it, so
     * repeated loads keep at most one live ad here.
     */
    private GMSplashAd splashAd;

    public interface SplashAdCallback {
        /**
         * 广告关闭、跳过、展示失败、加载失败或超时时回调，业务侧需要此时进行页面跳转
         */
        void next();
    }


    public GMSplashAdWrapper(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;

        // Registering here means destroy() runs on its own when the activity is destroyed, with no
        // teardown call from the caller.
        registerLifecycle(activity.getLifecycle());
    }

    /**
     * Runs on ON_DESTROY. It releases the SDK ad, clears the view references and removes the
     * observer, so the lifecycle no longer holds this wrapper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }


        activity = null;
        container = null;

        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    private void registerLifecycle(Lifecycle lifecycle) {
        // With a null lifecycle nothing is registered and the field stays null, so destroy() never
        // runs automatically.
        if (lifecycle == null) {
            return;
        }
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }


    public void loadSplashAd() {
        if (splashAd != null) {
            splashAd.destroy();
        }

        splashAd = new GMSplashAd(activity, getAdUnitId());

        //设置开屏广告监听
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdShow() {
                Log.d("AdSplashManager", "onAdShow() called");
            }

            // A show failure, a dismissal and a skip all route to next(). onAdShow and onAdClicked
            // only log.
            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                Log.d("AdSplashManager", "onAdShowFail() called with: adError = [" + adError + "]");
                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdClicked() {
                Log.d("AdSplashManager", "onAdClicked() called");
            }

            @Override
            public void onAdDismiss() {
                Log.d("AdSplashManager", "onAdDismiss() called");
                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdSkip() {
                Log.d("AdSplashManager", "onAdSkip() called");
                if (callback != null) {
                    callback.next();
                }
            }

        });


        //设置GM开屏广告参数
        GMAdSlotSplash gmAdSlotSplash = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity)) //广告图片尺寸取屏幕宽高，单位px
                .setTimeOut(4000) //超时时间，单位毫秒
                .setSplashButtonType(1) //设置开屏按钮类型
                .setDownloadType(1) //设置下载类型
                .setDownloadType(1)
                .build();


        // Pairs the app id with the channel-specific slot id from getChannelSlotId(). It is passed
        // to loadAd together with the slot, which has a 4000 ms timeout.
        PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo(getAppId(), getChannelSlotId());

        //发起开屏广告的请求，同时设置PangleNetworkRequestInfo对象
        splashAd.loadAd(gmAdSlotSplash, pangleNetworkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                Log.d("AdSplashManager", "onSplashAdLoadSuccess() called");
                //在开屏广告加载完成后展示
                splashAd.showAd(container);
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                Log.d("AdSplashManager", "onSplashAdLoadFail() called with: adError = [" + adError + "]");
                if (callback != null) {
                    callback.next();
                }
            }

            // Fires when the 4000 ms slot timeout passes. Like a load failure, it sends the caller
            // on without an ad.
            @Override
            public void onAdLoadTimeout() {
                Log.d("AdSplashManager", "onAdLoadTimeout() called");
                if (callback != null) {
                    callback.next();
                }
            }
        });
    }

    public void setCallback(SplashAdCallback callback) {
        this.callback = callback;
    }

    private String getAdUnitId() {
        return "YOUR_GM_SPLASH_AD_UNIT_ID";
    }

    private String getAppId() {
        return "YOUR_PANGLE_APP_ID";
    }

    /**
     * Compares the channel name exactly and case-sensitively: "zx_huawei" and "zx_oppo" get their
     * own slot ids, and any other name falls through to the default slot.
     */
    private String getChannelSlotId() {
        String channelName = PackageUtils.getChannelName(BaseApplication.appContext);
        if (channelName.equals("zx_huawei")) {
            return "YOUR_PANGLE_SPLASH_SLOT_ID_HUAWEI";
        } else if (channelName.equals("zx_oppo")) {
            return "YOUR_PANGLE_SPLASH_SLOT_ID_OPPO";
        } else {
            return "YOUR_PANGLE_SPLASH_SLOT_ID";
        }
    }
}
