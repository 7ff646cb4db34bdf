/*
 * Builds one combined color matrix from contrast, saturation and hue once in the constructor. Each
 * process call reuses it through a shared paint that redraws the input onto a fresh ARGB_8888
 * bitmap of the same size. The input bitmap is left as it is and not recycled.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ColorAdjustFilter implements ImageFilter {

    public float contrast = 1.0f; // 对比度值
    public float saturation = 0f; // 饱和度
    public float hue = 0f; // 色调

    public ColorMatrix scaleMatrix;
    public ColorMatrix saturationMatrix; // 饱和度矩阵

    public ColorMatrix hueMatrix; // 色调矩阵

    public ColorMatrix combinedMatrix; // 最终颜色矩阵
    public Paint paint;

    public ColorAdjustFilter(float contrast, float saturation, float hue) {
        this.contrast = contrast;
        this.saturation = saturation;
        this.hue = hue;

        scaleMatrix = new ColorMatrix();
        // Contrast is a plain per-channel RGB scale with alpha kept at 1, so 1.0 leaves colors
        // unchanged and 2.0 doubles each color channel value.
        scaleMatrix.setScale(contrast, contrast, contrast, 1);
        saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        hueMatrix = new ColorMatrix();
        // The same hue angle in degrees is rotated about the red, green and blue axes in turn, and
        // the three rotations are concatenated into hueMatrix.
        hueMatrix.setRotate(0, hue);
        ColorMatrix axisMatrix = new ColorMatrix();
        axisMatrix.setRotate(1, hue);
        hueMatrix.postConcat(axisMatrix);
        axisMatrix.setRotate(2, hue);
        hueMatrix.postConcat(axisMatrix);
        combinedMatrix = new ColorMatrix();
        // Starting from identity, each postConcat applies after the previous one, so colors are
        // scaled first, then desaturated, then hue-rotated.
        combinedMatrix.postConcat(scaleMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(hueMatrix);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
    }

    /**
     * 处理image
     *
     * @param original original image, 处理过程中不做回收图片的操作
     */
    @Override
    public Bitmap process(Bitmap original) {
        Bitmap image = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(original, 0, 0, paint);
        canvas.save();
        return image;
    }
}
