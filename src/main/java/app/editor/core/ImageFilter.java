/*
 * Transforms one bitmap into another, and FilterPipeline chains these in order.
 */
package app.editor.core;

import android.graphics.Bitmap;

/**
 * 图片特效Filter
 */
public interface ImageFilter {

    Bitmap process(Bitmap original);
}
