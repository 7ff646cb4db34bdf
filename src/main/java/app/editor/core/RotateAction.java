/*
 * Rotates a bitmap by angle degrees into a new bitmap sized to the rotated bounds, smoothed by
 * filtering.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 旋转：绕图片中心旋转 angle 度（顺时针），结果的尺寸为旋转后的外接矩形
 */
public class RotateAction implements ImageFilter {

    public int angle;

    public RotateAction(int angle) {
        this.angle = angle;
    }

    /**
     * @param original original image, 处理过程中不做回收图片的操作
     */
    @Override
    public Bitmap process(Bitmap original) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, original.getWidth() / 2F, original.getHeight() / 2F);
        // A 400x300 image at 90 degrees gives 300x400. At angle 0, createBitmap may return
        // original itself.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }
}
