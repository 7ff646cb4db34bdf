/*
 * Stand-in for the xinlan image-edit library's PaintModeView (com.xinlan.imageeditlibrary.editimage.view):
 * the brush preview of the paint panel, a filled circle of the brush colour and width. Written from
 * PaintPanel's calls.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PaintModeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeColor = Color.RED;
    private float strokeWidth = 10f;

    public PaintModeView(Context context) {
        this(context, null);
    }

    public PaintModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPaintStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    /** The brush diameter in px, at least 1. */
    public void setPaintStrokeWidth(float width) {
        strokeWidth = Math.max(1f, width);
        invalidate();
    }

    public float getStokenWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(strokeWidth / 2f, Math.min(getWidth(), getHeight()) / 2f);
        paint.setColor(strokeColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
