/*
 * Shows a source bitmap placed by a matrix and lets touches inside it drive a CutoutChain, whose
 * strokes are drawn over the image on every frame. setSource must run after measuring and before
 * undo, redo, selectAll or any touch, because it creates the chain at the measured size and those
 * calls use the chain. A status listener must also be set before those calls, since they invoke it
 * without a null check. Each frame clears an off-screen cache bitmap, draws the source into the
 * mapped bounds, lets the chain paint on top and copies the result to the screen.
 */
package com.melladex.imageeditor.modules.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.editor.cutout.CutoutChain;

public class CutoutView extends View {

    public CutoutChain cutoutChain;
    public Bitmap sourceBitmap;
    public Bitmap cacheBitmap;
    public RectF bounds;
    public Matrix matrix;
    public Canvas cacheCanvas;
    /**
     * Passed unchanged to CutoutChain.onTouch with every accepted event. The default is 0.
     */
    public int mode = 0;

    public float touchX;
    public float touchY;

    public CutoutView.OnStatusChangeListener statusListener;

    public CutoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public final void init(Context context) {
    }

    public void undo() {
        cutoutChain.undo();
        statusListener.onStatusChanged(cutoutChain.canUndo(), cutoutChain.canRedo());
        invalidate();
    }

    public void clear() {
        // release empties the chain but keeps the object, so the listener is told the chain's
        // state after it has been cleared.
        release();
        sourceBitmap = null;
        if (cutoutChain != null) {
            statusListener.onStatusChanged(cutoutChain.canUndo(), cutoutChain.canRedo());
        }
        invalidate();
    }

    public void selectAll() {
        cutoutChain.setCompleted(true);
        statusListener.onStatusChanged(cutoutChain.canUndo(), cutoutChain.canRedo());
        invalidate();
    }

    public void redo() {
        cutoutChain.redo();
        statusListener.onStatusChanged(cutoutChain.canUndo(), cutoutChain.canRedo());
        invalidate();
    }

    public void release() {
        if (cutoutChain != null) {
            cutoutChain.clear();
        }
    }

    public void setSource(Bitmap sourceBitmap, RectF bounds, Matrix matrix) {
        // Each call builds a new chain at the current measured size, so the chain from any earlier
        // source is no longer referenced.
        cutoutChain = new CutoutChain(getMeasuredWidth(), getMeasuredHeight());
        this.sourceBitmap = sourceBitmap;
        this.matrix = matrix;
        this.bounds = bounds;
        // mapRect rewrites the given RectF in place, so the caller's rectangle is also turned into
        // view coordinates.
        matrix.mapRect(this.bounds);
        if (cutoutChain == null) {
            cutoutChain = new CutoutChain(getMeasuredWidth(), getMeasuredHeight());
        }
        invalidate();
    }

    public CutoutChain getCutoutChain() {
        return cutoutChain;
    }

    public RectF getRectF() {
        return bounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw filter adds anti-aliasing and bitmap filtering to the paints drawn on this
        // screen canvas. It does not apply to the cache canvas.
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (sourceBitmap == null || bounds == null) {
            return;
        }
        // The cache is created once, at the view's size on the first draw that has a source, and
        // is reused after that.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        // CLEAR mode wipes every pixel to transparent, so nothing from the previous frame is left.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cacheCanvas.drawBitmap(sourceBitmap, null, bounds, null);
        if (cutoutChain != null) {
            // The chain paints onto the cache and not onto the screen canvas, so its strokes
            // combine with the image pixels before the single copy to the screen.
            cutoutChain.draw(cacheCanvas);
        }
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (bounds == null) {         // 没有图片触摸没用
            return false;
        }
        // Events outside the image are refused. Refusing ACTION_DOWN means the rest of that
        // gesture is not delivered to this view.
        if (touchX < bounds.left || touchX > bounds.right) {
            return false;
        }
        if (touchY < bounds.top || touchY > bounds.bottom) {
            return false;
        }
        if (cutoutChain != null) {
            cutoutChain.onTouch(event, mode);
            invalidate();
        }
        statusListener.onStatusChanged(cutoutChain.canUndo(), cutoutChain.canRedo());
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnStatusChangeListener(CutoutView.OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(boolean hasUndo, boolean hasRedo);
    }

    /**
     * Before setSource there is no chain yet, so this setter and setPaintMode do nothing.
     */
    public void setPaintColor(int color) {
        Log.d("CutoutView", "mCutoutChain:" + cutoutChain);
        if (cutoutChain != null) {
            cutoutChain.setColor(color);
        }
    }

    public void setPaintMode(boolean isInverted) {
        if (cutoutChain != null) {
            cutoutChain.setInverted(isInverted);
        }
    }

}
