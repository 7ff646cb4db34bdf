/*
 * Crops a bitmap to a rectangle given in view coordinates. The view transform is inverted to take
 * the region into the target area where the image sits fit-centered. The centering offset and
 * scale from computeLayout are then undone to reach source pixels. The result is clamped to the
 * bitmap bounds and cut out with createBitmap, after which the original is recycled. mappedRect,
 * contentRect, scale and the offsets are instance state rewritten on every process call.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.util.Matrix3;

public class CropFilter implements ImageFilter {

    public Matrix transform;
    public float width, height;    // 目标区域的宽高
    public float scale;
    public float offsetX, offsetY; // 图片在目标区域中的偏移量
    public RectF region;
    public RectF contentRect = new RectF();
    public RectF mappedRect;

    public CropFilter(RectF region, float width, float height, Matrix transform) {
        this.region = region;
        this.width = width;
        this.height = height;
        this.transform = transform;
    }

    /**
     * @param original original image, 裁剪后会回收原图
     * @return 裁剪后的图片，裁剪区域为空时返回null
     */
    @Override
    public Bitmap process(Bitmap original) {
        mappedRect = new RectF(region);
        computeLayout(original);
        // The inverse transform removes the view's current pan and zoom, leaving the region in
        // unzoomed target-area coordinates.
        normalizeMatrix(transform).mapRect(mappedRect);
        final Matrix matrix = new Matrix();
        // Translate comes before scale, so the centering offset is removed first and the result is
        // then divided by scale. Example: a 2000x1000 image in a 1000x1000 target gives scale 0.5
        // and offsetY 250, so a region top of 300 maps to (300 - 250) / 0.5 = 100.
        matrix.postTranslate(-offsetX, -offsetY);
        matrix.postScale(1f / scale, 1f / scale);
        matrix.mapRect(mappedRect);
        if (mappedRect.left < 0) {
            mappedRect.left = 0;
        }
        if (mappedRect.top < 0) {
            mappedRect.top = 0;
        }
        if (mappedRect.right > original.getWidth()) {
            mappedRect.right = original.getWidth();
        }
        if (mappedRect.bottom > original.getHeight()) {
            mappedRect.bottom = original.getHeight();
        }
        // When the region lies entirely outside the image, clamping leaves an empty or inverted
        // rectangle, and that case returns null.
        if (mappedRect.width() <= 0 || mappedRect.height() <= 0) {
            return null;
        }
        // Coordinates are truncated to whole pixels, and the original is recycled only after
        // createBitmap returns.
        Bitmap bitmap = Bitmap.createBitmap(original, (int) mappedRect.left, (int) mappedRect.top,
                (int) mappedRect.width(), (int) mappedRect.height());
        original.recycle();
        return bitmap;
    }

    /**
     * 求变换矩阵的逆矩阵
     *
     * @param src View对应的Matrix
     * @return src的逆矩阵
     */
    public Matrix normalizeMatrix(Matrix src) {
        // Reads the nine values, inverts them with Matrix3 and writes them into a new Matrix, so
        // src itself is not modified.
        float[] matrixValues = new float[9];
        src.getValues(matrixValues);
        Matrix3 matrix3 = new Matrix3(matrixValues);
        matrix3 = matrix3.invert();
        Matrix m = new Matrix();
        m.setValues(matrix3.getValues());

        return m;
    }


    /**
     * Fits the image inside the width x height target while keeping its aspect ratio. A relatively
     * wider image fills the target width, a taller one fills the height, and equal ratios fill
     * both. contentRect receives the centered fitted rectangle.
     */
    public void computeLayout(Bitmap original) {
        float ratio = width * 1f / height;
        int iw = original.getWidth();
        int ih = original.getHeight();
        float iRatio = iw * 1f / ih;
        float width, height;
        if (iRatio > ratio) {
            width = this.width;
            height = width / iRatio;
        } else if (iRatio < ratio) {
            height = this.height;
            width = height * iRatio;
        } else {
            width = this.width;
            height = this.height;
        }

        contentRect.set((this.width - width) / 2.0f,(this.height - height) / 2.0f,
                width+(this.width - width) / 2.0f, height + (this.height - height) / 2.0f);
        // 缩放后的宽高占整个区域宽高的比例
        scale = width / iw;
        // 图片居中时相对目标区域的偏移量
        offsetX = (this.width - width) / 2;
        offsetY = (this.height - height) / 2;
    }

}
