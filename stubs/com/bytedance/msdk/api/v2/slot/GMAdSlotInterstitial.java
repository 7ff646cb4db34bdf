// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Interstitial request parameters.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitial {
    private final Builder b;

    private GMAdSlotInterstitial(Builder b) {
        this.b = b;
    }

    public boolean isMuted() {
        return b.muted;
    }

    public static class Builder {
        private int width;
        private int height;
        private int downloadType;
        private boolean muted;
        private float volume;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setDownloadType(int type) {
            this.downloadType = type;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial(this);
        }
    }
}
