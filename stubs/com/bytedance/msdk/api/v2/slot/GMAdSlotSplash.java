// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Splash request parameters; the stand-in drops them.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    private GMAdSlotSplash() {
    }

    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            return this;
        }

        public Builder setSplashButtonType(int type) {
            return this;
        }

        public Builder setDownloadType(int type) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
