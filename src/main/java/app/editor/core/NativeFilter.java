package app.editor.core;

import android.graphics.Bitmap;

import app.segment.BodySegmenter;

/**
 * 交给 BodySegmenter 处理图片的滤镜
 */
public class NativeFilter implements ImageFilter {

    /**
     * 处理image
     *
     * @param original original image
     */
    @Override
    public Bitmap process(Bitmap original) {
        // Uses the shared BodySegmenter instance, and the input is not recycled here.
        return BodySegmenter.getInstance().segmentForeground(original);
    }
}
