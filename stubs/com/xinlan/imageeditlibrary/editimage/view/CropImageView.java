/*
 * Stand-in for the xinlan image-edit library's CropImageView (com.xinlan.imageeditlibrary.editimage.view):
 * the crop box laid over the editor's image. setCropRect takes the image rect in layout coordinates,
 * setMatrix the editor's pan/zoom matrix; the box lives in screen coordinates (the rect mapped by the
 * matrix), is dragged by its corners or moved from inside, and stays within the image. getCropRect and
 * getMatrix give what CropFilter needs. Written from EditActivity's and CropTool's calls.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = -1, MOVE = 4;   // 0..3: 左上, 右上, 左下, 右下角

    private final Matrix imageMatrix = new Matrix();
    private final RectF layoutRect = new RectF();   // 图片在布局中的位置 (未变换)
    private final RectF bounds = new RectF();       // 图片在屏幕上的位置
    private final RectF cropRect = new RectF();
    private float ratio = -1;                       // 宽/高, <=0 为自由
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop, minSize, handleLength;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        handleLength = 16 * density;
        shadePaint.setColor(0x99000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3 * density);
    }

    /** The image rect in layout coordinates; the box is reset to the whole image. */
    public void setCropRect(RectF rect) {
        layoutRect.set(rect);
        ratio = -1;
        resetCropRect();
    }

    /** The editor's image matrix; the box is reset to the whole image as now shown. */
    public void setMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        resetCropRect();
    }

    @Override
    public Matrix getMatrix() {
        return new Matrix(imageMatrix);
    }

    /** The box in screen coordinates. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /**
     * Largest box of the given width/height ratio, centred on the image; ratio <= 0 frees it and
     * takes the whole image.
     */
    public void setRatioCropRect(RectF rect, float ratio) {
        layoutRect.set(rect);
        this.ratio = ratio;
        resetCropRect();
    }

    private void resetCropRect() {
        imageMatrix.mapRect(bounds, layoutRect);
        cropRect.set(bounds);
        if (ratio > 0 && !bounds.isEmpty()) {
            float w = bounds.width(), h = bounds.height();
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            cropRect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        float w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, w, h, shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, linePaint);
        for (int i = 1; i < 3; i++) {   // 九宫格
            float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
            canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint);
            canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint);
        }
        for (int c = 0; c < 4; c++) {
            float x = (c & 1) == 0 ? cropRect.left : cropRect.right, y = c < 2 ? cropRect.top : cropRect.bottom;
            float dx = (c & 1) == 0 ? handleLength : -handleLength, dy = c < 2 ? handleLength : -handleLength;
            canvas.drawLine(x, y, x + dx, y, handlePaint);
            canvas.drawLine(x, y, x, y + dy, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = NONE;
                for (int c = 0; c < 4; c++) {
                    float cx = (c & 1) == 0 ? cropRect.left : cropRect.right, cy = c < 2 ? cropRect.top : cropRect.bottom;
                    if (Math.abs(x - cx) < touchSlop && Math.abs(y - cy) < touchSlop) {
                        dragMode = c;
                        break;
                    }
                }
                if (dragMode == NONE && cropRect.contains(x, y)) {
                    dragMode = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    float dx = Math.max(bounds.left - cropRect.left, Math.min(bounds.right - cropRect.right, x - lastX));
                    float dy = Math.max(bounds.top - cropRect.top, Math.min(bounds.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (dragMode != NONE) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return dragMode != NONE;
        }
    }

    /** Moves the dragged corner; the opposite corner stays put, the ratio is kept when fixed. */
    private void dragCorner(float x, float y) {
        boolean left = (dragMode & 1) == 0, top = dragMode < 2;
        float ax = left ? cropRect.right : cropRect.left, ay = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? ax - bounds.left : bounds.right - ax;
        float maxH = top ? ay - bounds.top : bounds.bottom - ay;
        float min = Math.min(minSize, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(maxW, left ? ax - x : x - ax));
        float h = Math.max(min, Math.min(maxH, top ? ay - y : y - ay));
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        cropRect.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
