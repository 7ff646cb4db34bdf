/*
 * Stand-in for the xinlan image-edit library's RotateImageView (com.xinlan.imageeditlibrary.editimage.view):
 * the rotate panel's live preview. addBit takes the bitmap and the rect it is shown in on the editor;
 * rotateImage turns the preview about that rect's centre, shrunk so the turned picture stays in the view.
 * Written from EditActivity's and RotatePanel's calls.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateImageView extends View {

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF drawRect = new RectF();
    private Bitmap bitmap;
    private int angle;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The picture to preview and where it currently sits in this view's coordinates. */
    public void addBit(Bitmap bit, RectF rect) {
        bitmap = bit;
        if (rect != null) {
            imageRect.set(rect);
        }
        angle = 0;
        invalidate();
    }

    /** Angle in degrees, clockwise; any value (e.g. -95 or 265). */
    public void rotateImage(int angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF rect = new RectF(imageRect);
        if (rect.isEmpty()) {
            // no rect given: fit the bitmap into the view
            float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
            rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        float w = rect.width(), h = rect.height();
        double rad = Math.toRadians(angle);
        float cos = (float) Math.abs(Math.cos(rad)), sin = (float) Math.abs(Math.sin(rad));
        float boundW = w * cos + h * sin, boundH = w * sin + h * cos;
        float scale = Math.min(1f, Math.min(getWidth() / boundW, getHeight() / boundH));

        canvas.save();
        canvas.translate(rect.centerX(), rect.centerY());
        canvas.scale(scale, scale);
        canvas.rotate(angle);
        drawRect.set(-w / 2, -h / 2, w / 2, h / 2);
        canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
        canvas.drawRect(drawRect, framePaint);
        canvas.restore();
    }
}
