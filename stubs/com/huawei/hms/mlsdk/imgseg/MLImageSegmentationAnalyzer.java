// Stand-in for the Huawei ML Kit image segmentation SDK (not served by Maven Central). No model:
// the foreground is every pixel whose colour differs from the image's top-left corner colour.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    /** Largest per-channel difference still counted as the corner (background) colour. */
    private static final int TOLERANCE = 16;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    /**
     * Returns one result under key 0 whose foreground is a new ARGB_8888 copy of the frame's
     * bitmap with the background pixels transparent; an empty array when the bitmap is null or
     * recycled (an editor filter ahead of the cutout can hand on either).
     */
    public SparseArray<MLImageSegmentation> analyseFrame(MLFrame frame) {
        SparseArray<MLImageSegmentation> result = new SparseArray<>();
        Bitmap source = frame.readBitmap();
        if (source == null || source.isRecycled()) {
            return result;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int corner = pixels[0];
        for (int i = 0; i < pixels.length; i++) {
            if (sameColour(pixels[i], corner)) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        Bitmap foreground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        foreground.setPixels(pixels, 0, width, 0, 0, width, height);
        result.put(0, new MLImageSegmentation(foreground));
        return result;
    }

    private static boolean sameColour(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE
                && Math.abs(Color.alpha(a) - Color.alpha(b)) <= TOLERANCE;
    }
}
