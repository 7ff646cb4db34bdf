/*
 * Shows a bitmap fitted and centred in the view, with a colour filter built from brightness,
 * saturation and contrast settings. onLayout records the view size. The first draw after setBitmap
 * computes drawRect from that size and the bitmap's ratio. Each setter rebuilds its own
 * ColorMatrix, then joins the three in a fixed order, brightness then saturation then contrast,
 * and puts the result on the shared paint. copyToArgb8888 draws through that same paint, so a copy
 * carries the current filter.
 */
package com.melladex.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class IncreaseView extends View {

    public Bitmap bitmap;
    //绘图区域矩形
    public Rect drawRect;
    /**
     * Filled in onLayout; updateDrawRect needs layout to have run before the first draw after
     * setBitmap.
     */
    public int viewWidth;
    public int viewHeight;
    public Paint paint;

    public int contentWidth;//内容实际宽
    public int contentHeight;//内容实际高

    /**
     * Holds the scaled value that a setter stores, not the raw input. brightnessMatrix stays
     * identity until setBrightness_value is called.
     */
    public float brightnessValue = 1;//亮度
    public float saturationValue;//饱和度
    public float contrastValue;//对比度

    /**
     * Each matrix starts as the identity, so a filter left unset has no effect in the combined
     * result.
     */
    public ColorMatrix brightnessMatrix;
    public ColorMatrix saturationMatrix;
    public ColorMatrix contrastMatrix;
    public ColorMatrix combinedMatrix;

    public IncreaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * 更新图片绘制区域
     */
    public final void updateDrawRect() {
        if (bitmap == null) {
            return;
        }

        float ratio = (float) bitmap.getWidth() * 1.0f / (float) bitmap.getHeight();

        float viewRatio = (float) viewWidth * 1.0f / (float) viewHeight;

        drawRect = new Rect();

        // A bitmap 800x400 (ratio 2) in a 600x600 view fills the width at 600x300 with top 150,
        // giving (0,150,600,450).
        if (ratio > viewRatio) {
            contentWidth = viewWidth;
            contentHeight = (int) (contentWidth / ratio);
            int top = (viewHeight - contentHeight) / 2;
            drawRect.set(0, top, contentWidth, top + contentHeight);

        } else if (ratio < viewRatio) {
            contentHeight = viewHeight;
            contentWidth = (int) (contentHeight * ratio);
            int left = (viewWidth - contentWidth) / 2;
            drawRect.set(left, 0, contentWidth + left, contentHeight);
        } else {
            // With equal ratios the bitmap fills the whole view; contentWidth and contentHeight
            // take the smaller side.
            contentWidth = Math.min(viewWidth, viewHeight);
            contentHeight = Math.min(viewWidth, viewHeight);
            drawRect.set(0, 0, viewWidth, viewHeight);
        }
    }


    /**
     * Makes a new ARGB_8888 bitmap the same size as the source and draws the source into it
     * through paint, so the current colour filter is applied to the copy.
     */
    public Bitmap copyToArgb8888(Bitmap bitmap) {

        Bitmap argb8888 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(argb8888);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();
        return argb8888;
    }

    public final void initPaints(Context context) {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        brightnessMatrix = new ColorMatrix();
        saturationMatrix = new ColorMatrix();
        contrastMatrix = new ColorMatrix();
        combinedMatrix = new ColorMatrix();

    }

    /**
     * Getters return the stored scaled values; for example, after setBrightness_value(254) this
     * returns 2.
     */
    public float getBrightness_value() {
        return brightnessValue;
    }

    public float getContrast_value() {
        return contrastValue;
    }

    public float getSaturation_value() {
        return saturationValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is computed at the first draw after each setBitmap, which clears it and
        // requests a redraw.
        if (drawRect == null) {
            updateDrawRect();
        }
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        }
    }

    /**
     * drawRect is not cleared here, so a size change after the first draw keeps the old rect until
     * the next setBitmap.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        drawRect = null;
        invalidate();
    }

    public void setBrightness_value(float brightness_value) {
        // Input is divided by 127. An input of 127 leaves red, green and blue unchanged, 254
        // doubles them, and 0 makes them black; alpha stays at 1.
        brightnessValue = brightness_value * 1f / 127;
        brightnessMatrix.setScale(brightnessValue, brightnessValue, brightnessValue, 1);//设置亮度

        // The combined filter is rebuilt from all three matrices each time, so the latest value of
        // each setting is kept.
        combinedMatrix.reset();
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(contrastMatrix);

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(combinedMatrix);
        paint.setColorFilter(colorFilter);//将colorFilter应用到paint上
        invalidate();
    }

    public void setContrast_value(float contrast_value) {
        // Maps input to degrees around 0: 127 gives 0, 255 gives about 90.4 and 0 gives about
        // -89.6. It is applied as a rotation about each of the three colour axes in turn.
        contrastValue = (contrast_value - 127F) * 1 / 255F * 180;
        // setRotate clears the matrix before rotating, so earlier contrast values do not pile up;
        // the second and third axes are joined through the temporary matrix.
        contrastMatrix.setRotate(0, contrastValue);
        ColorMatrix axisMatrix = new ColorMatrix();
        axisMatrix.setRotate(1, contrastValue);
        contrastMatrix.postConcat(axisMatrix);
        axisMatrix.setRotate(2, contrastValue);
        contrastMatrix.postConcat(axisMatrix);

        combinedMatrix.reset();
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(contrastMatrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(combinedMatrix);
        paint.setColorFilter(colorFilter);//将colorFilter应用到paint上
        invalidate();
    }

    public void setSaturation_value(float saturation_value) {
        // Input is divided by 127. An input of 127 leaves saturation unchanged, 0 gives greyscale,
        // and 254 doubles it; setSaturation replaces the whole matrix each time.
        saturationValue = saturation_value * 1F / 127;
        saturationMatrix.setSaturation(saturationValue);

        combinedMatrix.reset();
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(contrastMatrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(combinedMatrix);
        paint.setColorFilter(colorFilter);//将colorFilter应用到paint上
        invalidate();
    }
}
