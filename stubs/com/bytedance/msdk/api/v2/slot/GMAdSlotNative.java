// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// Native (feed) request parameters; the stand-in drops them.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private GMAdSlotNative() {
    }

    public static class Builder {
        public Builder setAdStyleType(int type) {
            return this;
        }

        public Builder setDownloadType(int type) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative();
        }
    }
}
