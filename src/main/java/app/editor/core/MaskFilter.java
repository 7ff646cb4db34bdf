/*
 * Cuts a bitmap down to a mask shape from a CutoutChain cache. It uses the same fit-center layout
 * and inverted view transform as the crop and watermark filters to place the mask in image pixels.
 * Inside an offscreen layer it paints a rectangle inset by 1dp, keeps the image only where that
 * rectangle was painted, and then keeps the result only where the mask has alpha. The output is a
 * new ARGB_8888 bitmap of the input size, and the input is not recycled.
 */
package app.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.editor.cutout.CutoutChain;
import app.util.Matrix3;
import com.melladex.puzzle.base.BaseApplication;
import app.image.ScreenUtil;

public class MaskFilter implements ImageFilter {

    public CutoutChain mask;
    public Matrix transform;
    public int width, height; // 目标区域的宽高
    public float scale;  // 缩放后的宽高占整个区域宽高的比例
    public float offsetX, offsetY; // 图片在目标区域中的偏移量
    public RectF drawRect;
    public Paint paint;

    public MaskFilter(CutoutChain mask, int width, int height, Matrix transform) {
        this.mask = mask;
        this.width = width;
        this.height = height;
        this.transform = transform;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.GREEN);
    }

    @Override
    public Bitmap process(Bitmap original) {
        computeLayout(original);
        int iWidth = original.getWidth();
        int iHeight = original.getHeight();
        Bitmap mBitmap = mask.getCache();

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 创建新图层
        int layer = canvas.saveLayer(0, 0, iWidth, iHeight, null, Canvas.ALL_SAVE_FLAG);
        // Scaling and then translating the canvas maps a target-area point p to (p - offset) /
        // scale in image pixels, which is the same mapping CropFilter uses.
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(-offsetX, -offsetY);


        // The inverted view transform moves the mask bitmap's bounds from view space into the
        // target area, and the canvas matrix then carries them on into image pixels.
        Matrix nTransform = normalizeMatrix(transform);
        RectF maskRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        nTransform.mapRect(maskRect);
        RectF boardRect = new RectF(maskRect);
        // The inset is in target-area units, so in image pixels it becomes 1dp divided by scale.
        int offset = ScreenUtil.dipToPx(BaseApplication.appContext,1);
        boardRect.left = boardRect.left + offset;
        boardRect.top = boardRect.top + offset;
        boardRect.right = boardRect.right - offset;
        boardRect.bottom = boardRect.bottom - offset;
        // 绘制描边
        canvas.drawRect(boardRect, paint);

        // 绘制原始图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // drawRect is the fitted image area in target coordinates, so after the canvas mapping the
        // image covers exactly its own pixels. SRC_IN keeps it only where the inset rectangle left
        // coverage, so everything outside that rectangle stays transparent.
        canvas.drawBitmap(original, null, drawRect, paint);

        //绘制mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN multiplies the existing pixels by the mask's alpha, so transparent mask pixels
        // clear the image there.
        canvas.drawBitmap(mBitmap, null, maskRect, paint);

        // The paint is shared across calls, so the xfermode is cleared here so that the next
        // process call draws the rectangle normally.
        paint.setXfermode(null);
        // Restoring to the layer count composites the layer onto the empty bitmap and drops the
        // scale and translate.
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
     * Uses the same fit-center math as CropFilter. Because width and height are ints here,
     * multiplying by 1f keeps the ratio in floating point instead of integer division. drawRect
     * receives the centered fitted rectangle.
     */
    public final void computeLayout(Bitmap original) {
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
        // 缩放后的宽高占整个区域宽高的比例
        scale = width / iw;
        // 图片居中时相对目标区域的偏移量
        offsetX = (this.width - width) / 2;
        offsetY = (this.height - height) / 2;

        drawRect = new RectF((this.width - width) / 2.0f, (this.height - height) / 2.0f,
                width + (this.width - width) / 2.0f, height + (this.height - height) / 2.0f);
    }
}
