// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// SDK start-up configuration, built once and passed to GMMediationAdSdk.initialize.
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMAdConfig {
    private final Builder b;

    private GMAdConfig(Builder b) {
        this.b = b;
    }

    public String getAppId() {
        return b.appId;
    }

    public String getAppName() {
        return b.appName;
    }

    public boolean isDebug() {
        return b.debug;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private String publisherDid;
        private boolean openAdnTest;
        private GMConfigUserInfoForSegment userInfo;
        private GMPangleOption pangleOption;
        private GMPrivacyConfig privacyConfig;
        private Map<String, Object> localExtra;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPublisherDid(String did) {
            this.publisherDid = did;
            return this;
        }

        public Builder setOpenAdnTest(boolean open) {
            this.openAdnTest = open;
            return this;
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment info) {
            this.userInfo = info;
            return this;
        }

        public Builder setPangleOption(GMPangleOption option) {
            this.pangleOption = option;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig config) {
            this.privacyConfig = config;
            return this;
        }

        public Builder setLocalExtra(Map<String, Object> extra) {
            this.localExtra = extra;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
