// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// loadAd answers onSplashAdLoadFail(no fill) on the main looper; showAd without a loaded ad
// answers onAdShowFail.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMSplashAdListener listener;
    private boolean destroyed;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash slot, PangleNetworkRequestInfo info, GMSplashAdLoadCallback callback) {
        main.post(() -> {
            if (!destroyed && callback != null) {
                callback.onSplashAdLoadFail(AdError.noFill());
            }
        });
    }

    public void showAd(ViewGroup container) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdShowFail(AdError.noFill());
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
