// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// loadAd answers onInterstitialLoadFail(no fill) on the main looper; showAd, reached only after a
// load success that never comes, does nothing.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public class GMInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public GMInterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(GMAdSlotInterstitial slot, GMInterstitialAdLoadCallback callback) {
        main.post(() -> {
            if (!destroyed && callback != null) {
                callback.onInterstitialLoadFail(AdError.noFill());
            }
        });
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }
}
