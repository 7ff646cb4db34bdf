/*
 * Loads one interstitial ad and shows it as soon as loading succeeds, tied to a FragmentActivity's
 * lifecycle. The constructor registers the wrapper as a lifecycle observer. On ON_DESTROY, destroy
 * releases the last loaded ad and unregisters the wrapper. show and loadAd do the same work: each
 * call creates a new ad object for the unit id and requests it with a 600 by 600 image slot. It
 * then either shows the ad or reports failure to the optional AdLoadFailListener.
 */
package com.melladex.puzzle.ad.gm;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/**
 * 插屏广告：加载成功后立即展示，失败时通知 AdLoadFailListener；页面销毁时释放广告
 */
public class GMInterstitialAdWrapper implements LifecycleObserver {

    private FragmentActivity activity;
    private GMInterstitialAd interstitialAd;
    private AdLoadFailListener adLoadFailListener;

    public interface AdLoadFailListener {
        void onAdLoadFailed();
    }

    public GMInterstitialAdWrapper(FragmentActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
    }

    /**
     * The lifecycle library invokes this on ON_DESTROY even though it is private. The null check
     * covers an activity destroyed before any load was started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        activity.getLifecycle().removeObserver(this);
    }

    public void setAdLoadFailListener(AdLoadFailListener adLoadFailListener) {
        this.adLoadFailListener = adLoadFailListener;
    }

    public void show() {
        loadAd();
    }

    public void loadAd() {
        interstitialAd = new GMInterstitialAd(activity, getAdUnitId());
        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setImageAdSize(600, 600) //插屏图片尺寸，单位px
                .build();
        interstitialAd.loadAd(adSlot, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                Log.d("GMInterstitialAdWrapper", "onInterstitialLoad() called");
                // The load finishes asynchronously, so the activity may be finishing by then. In
                // that case the ad is loaded but never shown.
                if (activity != null && !activity.isFinishing()) {
                    interstitialAd.showAd(activity);
                }
            }

            @Override
            public void onInterstitialLoadFail(@NonNull AdError adError) {
                Log.d("GMInterstitialAdWrapper", "onInterstitialLoadFail() called with: adError = [" + adError + "]");
                if (adLoadFailListener != null) {
                    adLoadFailListener.onAdLoadFailed();
                }
            }
        });
    }

    private String getAdUnitId() {
        return "YOUR_GM_INTERSTITIAL_AD_UNIT_ID";
    }
}
