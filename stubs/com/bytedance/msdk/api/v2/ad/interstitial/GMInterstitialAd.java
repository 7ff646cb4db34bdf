// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// loadAd answers onInterstitialLoadFail(no fill) on the main looper; showAd without a loaded ad
// answers onInterstitialShowFail.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public class GMInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMInterstitialAdListener listener;
    private boolean destroyed;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitial slot, GMInterstitialAdLoadCallback callback) {
        main.post(() -> {
            if (!destroyed && callback != null) {
                callback.onInterstitialLoadFail(AdError.noFill());
            }
        });
    }

    /** Never loaded, so never ready. */
    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                listener.onInterstitialShowFail(AdError.noFill());
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
