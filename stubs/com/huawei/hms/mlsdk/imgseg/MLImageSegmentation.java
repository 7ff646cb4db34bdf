// Stand-in for the Huawei ML Kit image segmentation SDK (not served by Maven Central). No model:
// the foreground is every pixel whose colour differs from the image's top-left corner colour.
// Result of one analysis.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    private final Bitmap foreground;

    public MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    /** The source image with its background pixels made transparent. */
    public Bitmap getForeground() {
        return foreground;
    }
}
