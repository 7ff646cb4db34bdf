// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// loadAd answers onSplashAdLoadFail(no fill) on the main looper; showAd, reached only after a load
// success that never comes, does nothing, so the show listener is never called and is not kept.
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
    private boolean destroyed;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
    }

    public void loadAd(GMAdSlotSplash slot, PangleNetworkRequestInfo info, GMSplashAdLoadCallback callback) {
        main.post(() -> {
            if (!destroyed && callback != null) {
                callback.onSplashAdLoadFail(AdError.noFill());
            }
        });
    }

    public void showAd(ViewGroup container) {
    }

    public void destroy() {
        destroyed = true;
    }
}
