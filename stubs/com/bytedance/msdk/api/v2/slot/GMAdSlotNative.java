// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Native (feed) request parameters.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private final Builder b;

    private GMAdSlotNative(Builder b) {
        this.b = b;
    }

    public int getAdCount() {
        return b.adCount;
    }

    public static class Builder {
        private int adStyleType;
        private int downloadType;
        private int width;
        private int height;
        private int adCount = 1;

        public Builder setAdStyleType(int type) {
            this.adStyleType = type;
            return this;
        }

        public Builder setDownloadType(int type) {
            this.downloadType = type;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(this);
        }
    }
}
