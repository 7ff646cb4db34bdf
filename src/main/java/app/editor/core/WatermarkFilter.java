/*
 * Draws a watermark bitmap over a copy of the input. The input is first painted at its own size
 * onto a new ARGB_8888 bitmap. The watermark's bounds are then moved out of view space with the
 * inverted view transform, and into image pixels with the fit-center scale and offset from
 * computeLayout. The input is not recycled, and scale and the offsets are rewritten on every
 * process call.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import app.util.Matrix3;

public class WatermarkFilter implements ImageFilter {

    public Bitmap watermark;
    public Matrix transform;
    public float targetWidth, targetHeight;    // 目标区域的宽高
    public float scale;
    public float offsetX, offsetY; // 图片在目标区域中的偏移量

    public WatermarkFilter(Bitmap watermark, float width, float height, Matrix matrix) {
        this.watermark = watermark;
        this.targetWidth = width;
        this.targetHeight = height;
        this.transform = matrix;
    }

    /**
     * @param original original image, 处理过程中不做回收图片的操作
     */
    @Override
    public Bitmap process(Bitmap original) {
        computeLayout(original);
        int iWidth = original.getWidth();
        int iHeight = original.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The original is drawn before the layer and transforms are set up, so it keeps its own
        // pixel size and position.
        canvas.drawBitmap(original, 0, 0, null);
        // 创建新图层
        int layer = canvas.saveLayer(0, 0, iWidth, iHeight, null, Canvas.ALL_SAVE_FLAG);
        // Example: a 2000x1000 image in a 1000x1000 target gives scale 0.5 and offsetY 250, so a
        // watermark placed at target point (100, 300) lands at image pixel (200, 100).
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(-offsetX, -offsetY);

        // 求变换矩阵的逆矩阵
        Matrix nTransform = normalizeMatrix(transform);
        // 绘制水印图
        RectF watermarkRect = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
        nTransform.mapRect(watermarkRect);
        // The watermark is stretched to fill the axis-aligned bounds that mapRect produced.
        canvas.drawBitmap(watermark, null, watermarkRect, null);

        canvas.restoreToCount(layer);
        canvas.save();
        return bitmap;
    }

    /**
     * 求变换矩阵的逆矩阵
     *
     * @param src View对应的Matrix
     * @return src的逆矩阵
     */
    public Matrix normalizeMatrix(Matrix src) {
        float[] matrixValues = new float[9];
        src.getValues(matrixValues);
        Matrix3 matrix3 = new Matrix3(matrixValues);
        matrix3 = matrix3.invert();
        Matrix m = new Matrix();
        m.setValues(matrix3.getValues());

        return m;
    }

    /**
     * Fits the image inside targetWidth x targetHeight while keeping its aspect ratio. Scale is
     * the fitted width over the image width, which equals the fitted height over the image height.
     */
    public final void computeLayout(Bitmap original) {
        float ratio = targetWidth * 1f / targetHeight;
        int iw = original.getWidth();
        int ih = original.getHeight();
        float iRatio = iw * 1f / ih;
        float width, height;
        if (iRatio > ratio) {
            width = this.targetWidth;
            height = width / iRatio;
        } else if (iRatio < ratio) {
            height = this.targetHeight;
            width = height * iRatio;
        } else {
            width = this.targetWidth;
            height = this.targetHeight;
        }
        // 缩放后的宽高占整个区域宽高的比例
        scale = width / iw;
        // 图片居中时相对目标区域的偏移量
        offsetX = (this.targetWidth - width) / 2;
        offsetY = (this.targetHeight - height) / 2;
    }

}
