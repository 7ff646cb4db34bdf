/*
 * Loads one template-style native feed ad, renders it, and puts the rendered view into the given
 * FrameLayout. loadAd builds the slot and requests a single ad. The load callback passes the first
 * ad to render, which keeps it in nativeAd and installs a render listener. onRenderSuccess then
 * replaces the container's content and tells the optional NativeAdListener. The loader and the
 * loaded ad are both destroyed on the activity's ON_DESTROY, after which the observer is removed.
 * Load and render failures are only logged; no listener method is called for them.
 */
package com.melladex.puzzle.ad.gm;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.List;

/**
 * 信息流广告：渲染成功后放入 container，并通过 NativeAdListener 通知展示；页面销毁时释放广告
 */
public class GMNativeAdWrapper implements LifecycleObserver {

    private FragmentActivity activity;
    private FrameLayout container;
    private GMUnifiedNativeAd unifiedAd;
    private GMNativeAd nativeAd;
    private NativeAdListener adListener;

    public interface NativeAdListener {
        void onAdShow(View view);

        void close();
    }

    public GMNativeAdWrapper(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        activity.getLifecycle().addObserver(this);
    }

    /**
     * Either field may still be null here: unifiedAd if loadAd was never called, and nativeAd if
     * no ad arrived.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        activity.getLifecycle().removeObserver(this);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(String adUnitId) {
        unifiedAd = new GMUnifiedNativeAd(activity, adUnitId);
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setAdStyleType(1) //模板广告
                .setDownloadType(1)
                .setImageAdSize(UIUtils.getScreenWidth(activity), 0) //宽度取屏幕宽度，高度自适应
                .setAdCount(1)
                .build();
        unifiedAd.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> list) {
                // The slot asks for one ad, so only the first entry is used. An empty result
                // leaves the container unchanged and the listener uncalled.
                if (list == null || list.isEmpty()) {
                    return;
                }
                render(list.get(0));
            }

            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {
                Log.d("GMNativeAdWrapper", "onAdLoadedFail() called with: adError = [" + adError + "]");
            }
        });
    }

    private void render(GMNativeAd ad) {
        // Stored before rendering so that destroy can release the ad even if rendering never
        // completes.
        nativeAd = ad;
        ad.setNativeAdListener(new GMNativeExpressAdListener() {
            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d("GMNativeAdWrapper", "onRenderFail() called with: s = [" + s + "], i = [" + i + "]");
            }

            @Override
            public void onRenderSuccess(float width, float height) {
                View adView = ad.getExpressView();
                // Without an express view there is nothing to insert, so the container keeps its
                // previous content.
                if (adView == null) {
                    return;
                }
                // Clearing first keeps only one ad view in the container when a render succeeds
                // again.
                container.removeAllViews();
                container.addView(adView);
                if (adListener != null) {
                    adListener.onAdShow(adView);
                }
            }
        });
        ad.render();
    }
}
