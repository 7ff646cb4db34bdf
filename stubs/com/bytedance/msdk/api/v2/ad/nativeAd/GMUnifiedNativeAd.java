// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// loadAd answers onAdLoadedFail(no fill) on the main looper.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

public class GMUnifiedNativeAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        main.post(() -> {
            if (!destroyed && callback != null) {
                callback.onAdLoadedFail(AdError.noFill());
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
