// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Splash request parameters.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    private final Builder b;

    private GMAdSlotSplash(Builder b) {
        this.b = b;
    }

    public int getTimeOut() {
        return b.timeOut;
    }

    public static class Builder {
        private int width;
        private int height;
        private int timeOut = 3000;
        private int splashButtonType;
        private int downloadType;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int type) {
            this.splashButtonType = type;
            return this;
        }

        public Builder setDownloadType(int type) {
            this.downloadType = type;
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash(this);
        }
    }
}
