/*
 * Loads one express (template) native ad for a list item, renders it and reports the outcome
 * through NativeAdCallback. If the mediation SDK's config has not loaded yet, loading waits for
 * the SDK's config callback. A successful render stores the ad, which then becomes available
 * through getNativeAd() and bindDislike(). release() destroys the loader and the rendered ad and
 * unregisters the config callback, so a load still waiting for config does not run afterwards. The
 * class also acts as a Resource item.
 */
package com.melladex.puzzle.ad.gm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.melladex.puzzle.bean.Resource;

import java.util.List;

public class ListNativeAdWrapper implements LifecycleObserver, Resource {

    private Context context;
    /**
     * Passed to the slot as the image width, with height 0, so the SDK gets the width only.
     */
    private int imageWidth;

    /**
     * A new loader is created on each loadNativeAd() call, overwriting this field.
     */
    private GMUnifiedNativeAd unifiedAd;
    /**
     * Stays null until a render succeeds, so getNativeAd() and bindDislike() see nothing before
     * then.
     */
    private GMNativeAd nativeAd;

    /**
     * Non-null once a dislike callback is bound. bindDislike() uses it as a bind-once guard, and
     * release() clears it.
     */
    private GMDislikeCallback dislikeCallback;
    private NativeAdCallback callback;

    public interface NativeAdCallback {
        void onAdRendered();

        void onAdFailed();
    }

    /**
     * Nothing loads here; loading starts with loadAdWhenConfigReady().
     */
    public ListNativeAdWrapper(Context context, int imageWidth) {
        this.context = context;
        this.imageWidth = imageWidth;
    }

    /**
     * A render failure maps to onAdFailed(). A render success first stores the ad and then calls
     * onAdRendered().
     */
    private void bindAdListener(GMNativeAd ad) {
        ad.setNativeAdListener(new GMNativeExpressAdListener() {
            @Override
            public void onAdClick() {
                Log.d("ListNativeAdWrapper", "onAdClick() called");
            }

            @Override
            public void onAdShow() {
                Log.d("ListNativeAdWrapper", "onAdShow() called");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d("ListNativeAdWrapper", "onRenderFail() called with: view = [" + view + "], s = [" + s + "], i = [" + i + "]");
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onRenderSuccess(float v, float v1) {
                Log.d("ListNativeAdWrapper", "onRenderSuccess() called with: v = [" + v + "], v1 = [" + v1 + "]");
                // Assigned before onAdRendered(), so the callback can read the ad through
                // getNativeAd().
                nativeAd = ad;
                if (callback != null) {
                    callback.onAdRendered();
                }
            }

        });
    }

    private void loadNativeAd(String adUnitId) {
        unifiedAd = new GMUnifiedNativeAd(context, adUnitId);
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setAdStyleType(1) //设置广告样式
                .setDownloadType(1) //设置下载类型
                .setImageAdSize(imageWidth, 0) //宽度为传入的图片宽度，高度传0
                .setAdCount(1) //只请求一条广告
                .build();
        unifiedAd.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> list) {
                Log.d("ListNativeAdWrapper", "onAdLoaded() called with: list = [" + list + "]");
                // For an empty or null list, neither onAdRendered() nor onAdFailed() is called.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The slot asks for a single ad, so only the first entry is used.
                GMNativeAd ad = list.get(0);
                renderAd(ad);
            }

            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {
                Log.d("ListNativeAdWrapper", "onAdLoadedFail() called with: adError = [" + adError + "]");
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
    }

    public GMNativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * config 已加载时直接加载广告，否则在 config 加载完成的回调中再加载
     */
    public void loadAdWhenConfigReady() {
        // 判断config是否存在，并进行config使用和拉取相关的通用逻辑
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.d("ListNativeAdWrapper", "load ad 当前config配置存在，直接加载广告");
            //1、当前已经存在config了，直接加载广告
            loadNativeAd(getAdUnitId());
        } else {
            Log.d("ListNativeAdWrapper", "load ad 当前config配置不存在，正在请求config配置....");
            //2、当前没有config，需要放到config回调中去加载广告
            //config回调在release()中解绑
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    //拉取完成config的回调
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            //在config 回调中加载广告
            Log.e("ListNativeAdWrapper", "load ad 在config 回调中加载广告");
            loadNativeAd(getAdUnitId());
        }
    };

    /**
     * Returns silently if no ad has rendered, the ad has no dislike option, or a callback is
     * already bound. The first callback wins until release() clears the guard.
     */
    public void bindDislike(Activity activity, GMDislikeCallback callback) {
        if (nativeAd == null || !nativeAd.hasDislike()) {
            return;
        }

        //只绑定一次
        if (dislikeCallback != null) {
            return;
        }

        dislikeCallback = callback;
        nativeAd.setDislikeCallback(activity, callback);
    }

    @Override
    public boolean isNormal() {
        return Resource.super.isNormal();
    }

    @Override
    public int getType() {
        return 1;
    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    private void renderAd(GMNativeAd ad) {
        // A non-express ad returns here with no listener bound, so no callback reports it.
        if (!ad.isExpressAd()) { //只处理模板广告
            return;
        }
        //设置广告的监听
        bindAdListener(ad);

        //请求渲染广告
        ad.render();
    }

    /**
     * Unregisters the config callback unconditionally, whether or not loadAdWhenConfigReady()
     * registered it. This stops a deferred loadNativeAd() from running after release.
     */
    @Override
    public void release() {
        Log.d("ListNativeAdWrapper", "destroy() called");
        if (unifiedAd != null) {
            unifiedAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        dislikeCallback = null;
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    private String getAdUnitId() {
        return "YOUR_GM_NATIVE_AD_UNIT_ID";
    }
}
