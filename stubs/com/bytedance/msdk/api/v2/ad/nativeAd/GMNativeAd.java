// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// One loaded native ad. Since nothing ever fills, no instance is ever handed out; the type only
// carries the members the app calls on it.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.v2.GMDislikeCallback;

public abstract class GMNativeAd {
    public abstract boolean isExpressAd();

    public abstract void setNativeAdListener(GMNativeExpressAdListener listener);

    public abstract void render();

    public abstract View getExpressView();

    public abstract boolean hasDislike();

    public abstract void setDislikeCallback(Activity activity, GMDislikeCallback callback);

    public abstract void destroy();
}
