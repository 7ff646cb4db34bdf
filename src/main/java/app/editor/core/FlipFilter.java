/*
 * Mirrors a bitmap horizontally, vertically or both by drawing it through a reflection matrix onto
 * a new bitmap with the same size and config. The input is not recycled.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 翻转滤镜
 */
public class FlipFilter implements ImageFilter {

    public final boolean flipHorizontal;
    public final boolean flipVertical;
    public Paint paint;
    public final Matrix matrix;


    public FlipFilter(boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * 处理image
     *
     * @param original original image, 处理过程中不做回收图片的操作
     */
    @Override
    public Bitmap process(final Bitmap original) {
        Bitmap image = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas canvas = new Canvas(image);
        // The shared matrix is reset on every call so that flips do not pile up across calls.
        matrix.reset();
        if (flipHorizontal) {
            // 水平翻转时先镜像到y轴，然后再沿x轴平移图片的宽度
            matrix.postScale(-1, 1);
            matrix.postTranslate(original.getWidth(), 0);
        }
        // When both flags are set, the vertical step is post-concatenated after the horizontal
        // one, which gives a 180-degree turn. On a 100x50 image, point (10,5) first goes to
        // (90,5), then to (90,45).
        if (flipVertical) {
            // 垂直翻转时先镜像到x轴，然后再沿y轴平移图片的高度
            matrix.postScale(1, -1);
            matrix.postTranslate(0, original.getHeight());
        }
        canvas.drawBitmap(original, matrix, paint);
        canvas.save();
        return image;
    }
}
