// Stand-in for the Huawei ML Kit image segmentation SDK (not served by Maven Central). No model:
// the foreground is every pixel whose colour differs from the image's top-left corner colour.
// The settings are taken and dropped: they do not change the rule.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {
    private MLImageSegmentationSetting() {
    }

    public static class Factory {
        public Factory setAnalyzerType(int type) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public Factory setExact(boolean exact) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
