/*
 * Draws a bitmap clipped to a rounded rectangle inset from the view edges, with an outline when
 * the view is selected. onDraw paints the rounded shape into an offscreen layer, then draws the
 * bitmap with SRC_IN so only pixels inside the shape survive. It then merges the layer and draws
 * the border on top. Nothing is drawn, border included, while bitmap is null, and both setters
 * trigger a redraw.
 */
package com.melladex.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.ScreenUtil;

import com.melladex.puzzle.base.BaseApplication;

public class RoundCornerView extends View {

    /**
     * Gap of 2 dp, converted to pixels, between each view edge and the rounded rectangle.
     */
    public int inset = ScreenUtil.dpToPx(BaseApplication.appContext, 2);
    //裁切圆角矩形
    public Paint clipPaint,borderPaint;
    public Bitmap bitmap;

    public boolean selected;
    //圆角大小
    public int cornerRadius = ScreenUtil.dpToPx(BaseApplication.appContext, 6);
    public RoundCornerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        clipPaint.setStyle(Paint.Style.FILL);


        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ScreenUtil.dpToPx(getContext(), 5));
        borderPaint.setColor(Color.parseColor("#F5C539"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        RectF rectF = new RectF(inset, inset, width - inset, height - inset);




        if (bitmap != null) {
            int layer;
            // The offscreen layer makes SRC_IN combine the bitmap with the rounded mask alone, not
            // with what is already under the view.
            layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), clipPaint, Canvas.ALL_SAVE_FLAG);
            // The mask colour never shows; SRC_IN keeps the bitmap's colour wherever the mask has
            // alpha.
            clipPaint.setColor(Color.GREEN);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, clipPaint);

            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, rectF, clipPaint);
            // clipPaint is reused, so the mode is cleared before the next draw paints the mask.
            clipPaint.setXfermode(null);
            canvas.restoreToCount(layer);

            // The border is drawn after the layer is restored, so the mask does not clip it.
            if(selected){
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
