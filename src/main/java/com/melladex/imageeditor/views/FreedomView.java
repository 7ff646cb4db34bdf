/*
 * Shows a bitmap that the user can drag with one finger and pinch-zoom with two, over a background
 * bitmap. calculateDisplayRect runs lazily from onDraw and fits the bitmap into the view as
 * displayRect. Touch gestures add translations and scales to imageMatrix. Each draw maps
 * displayRect through imageMatrix to get the rectangle that both bitmaps fill. reset clears the
 * matrix and the fit so the next draw starts over. getMatrix and getRectF return copies of these
 * two values so callers can reproduce the on-screen placement.
 */
package com.melladex.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melladex.puzzle.R;

public class FreedomView extends View {
    public Bitmap bitmap;
    public Context context;

    public Paint paint;

    /**
     * Set to 1 on each first touch and to 2 when a second finger makes exactly two pointers; no
     * other event changes it.
     */
    public int touchMode = 0;//1单指   2双指
    /**
     * Bounds on the cumulative pinch scale held in scale; a pinch that would reach or pass either
     * bound is rejected.
     */
    public float maxScale = 8f;
    public float minScale = 0.3f;
    public float downX = 0;
    public float downY = 0;
    public float lastX = 0;
    public float lastY = 0;

    /**
     * Holds every drag translation and pinch scale since the last reset, applied on top of the
     * fitted displayRect.
     */
    public Matrix imageMatrix = new Matrix();
    public RectF displayRect = new RectF();
    /**
     * Reused on each draw as the output of mapping displayRect through imageMatrix.
     */
    public RectF mapedRect = new RectF();

    public boolean needsLayout = true;//是否需要重新计算尺寸

    public float lastPinchDistance;
    /**
     * Product of all accepted pinch factors, kept in step with the scale part of imageMatrix.
     */
    public float scale = 1f;
    public Bitmap bgBitmap;
    public Rect srcRect;
    public boolean canTouch = true;

    public FreedomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns 0 unless exactly two pointers are down; pointers at (0,0) and (30,40) give 50.
     */
    public final float pointerDistance(MotionEvent event) {
        float distance = 0;
        if (event.getPointerCount() == 2) {
            float offsetX = event.getX(0) - event.getX(1);
            float offsetY = event.getY(0) - event.getY(1);

            distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        }
        return distance;
    }

    /**
     * Fits the bitmap into the view, centred and keeping its aspect ratio. For a 1000x500 view and
     * a 400x400 bitmap, the bitmap ratio 1 is below 2, so the height is 500 and the width is 500,
     * giving (250, 0, 750, 500).
     */
    public final void calculateDisplayRect() {
        // The rect is kept until reset sets needsLayout again. With no bitmap the flag stays set,
        // so the fit happens on a later draw once a bitmap exists.
        if (!needsLayout)//不需要重新计算则返回
            return;
        if (bitmap == null)//位图为空则返回
            return;
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        float ratio = viewWidth * 1.0f / viewHeight;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float bitmapRatio = bitmapWidth * 1.0f / bitmapHeight;

        float left, top, right, bottom;

        float resultWidth, resultHeight;

        if (bitmapRatio > ratio) {
            resultWidth = viewWidth;
            resultHeight = resultWidth / bitmapRatio;

        } else if (bitmapRatio < ratio) {
            resultHeight = viewHeight;
            resultWidth = resultHeight * bitmapRatio;
        } else {
            resultWidth = viewWidth;
            resultHeight = viewHeight;
        }
        left = (viewWidth - resultWidth) / 2.0f;
        top = (viewHeight - resultHeight) / 2.0f;
        right = left + resultWidth;
        bottom = top + resultHeight;
        Log.e("FreedomView", "left:" + left + "  top:" + top + " right:" + right + "  bottom:" + bottom);
        displayRect.set(left, top, right, bottom);

        needsLayout = false;


    }

    public final void initView(Context context) {
        this.context = context;
        bgBitmap = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.ic_bg))).getBitmap();
        srcRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


    }

    /**
     * The argument is not read; every call resets.
     */
    public void setReset(boolean reset) {
        reset();

    }

    /**
     * Nothing is invalidated here. The next onDraw sees needsLayout and refits displayRect to the
     * current view and bitmap, under an identity matrix.
     */
    public final void reset() {
        scale = 1;
        needsLayout = true;
        imageMatrix = new Matrix();
        displayRect.set(0, 0, 0, 0);

    }

    public final void translate(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns a copy of imageMatrix, not the View's own transform, so callers cannot change what
     * this view draws.
     */
    @Override
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(imageMatrix);
        return matrix;
    }

    /**
     * The untransformed fitted rect; mapping it through getMatrix gives where the bitmap is drawn.
     */
    public RectF getRectF() {
        return new RectF(displayRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateDisplayRect();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        imageMatrix.mapRect(mapedRect, displayRect);

        // When the background is larger than the drawn rect on both axes, a top-left piece of the
        // same pixel size is copied without stretching; for example, an 800x800 background and a
        // 300x200 rect use source (0,0,300,200). Otherwise the whole background is stretched over
        // the rect.
        if (bgBitmap.getWidth() > (int) mapedRect.width() && bgBitmap.getHeight() > mapedRect.height()) {
            srcRect.set(0, 0, (int) mapedRect.width(), (int) mapedRect.height());
            canvas.drawBitmap(bgBitmap, srcRect, mapedRect, null);
        } else {
            canvas.drawBitmap(bgBitmap, null, mapedRect, null);

        }

        canvas.drawBitmap(bitmap, null, mapedRect, null);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false lets the touch go to other handlers and skips the redraw.
        if(!canTouch){
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        // Masking drops the pointer index, so a second finger is seen as ACTION_POINTER_DOWN
        // whichever index it has.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastPinchDistance = pointerDistance(event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging follows pointer 0 and moves the image by the change since the previous
                // event.
                if (touchMode == 1) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    lastX = x;
                    lastY = y;
                    translate(dx, dy);
                } else if (touchMode == 2) {
                    float distance = pointerDistance(event);
                    // A zero start distance would divide by zero below; returning early here also
                    // skips the redraw.
                    if (lastPinchDistance <= 0) {
                        return true;
                    }
                    // Relative change in finger spread: going from 100 to 120 pixels gives 0.2,
                    // which is a factor of 1.2.
                    float dist = (distance - lastPinchDistance) / lastPinchDistance;

                    // If fewer or more than two pointers are down during a move, distance is 0 and
                    // dist is -1. Skipping that case keeps scale from collapsing to 0.
                    if (dist == -1) {
                        return true;
                    }

                    // The factor is applied to scale first and then undone if the result is out of
                    // range. For example, scale 7 with factor 1.2 gives 8.4, which is reverted to
                    // 7, and the matrix is left unchanged.
                    scale = scale * (1 + dist);

                    if (scale > minScale && scale < maxScale) {
                        setScale(1 + dist);
                    } else {
                        scale = scale / (1 + dist);
                    }


                    // Updated even when the scale was rejected, so the next factor is measured
                    // from the current spread.
                    lastPinchDistance = distance;
                }
                break;
        }

        invalidate();
        return true;
    }

    /**
     * Applies a relative factor around the centre of the unmapped displayRect; it does not update
     * the scale field.
     */
    public void setScale(float scale) {
        imageMatrix.postScale(scale, scale, displayRect.centerX(), displayRect.centerY());
    }

    /**
     * needsLayout is not set here, so displayRect is refitted only if it was never computed or
     * after a reset.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }
}
