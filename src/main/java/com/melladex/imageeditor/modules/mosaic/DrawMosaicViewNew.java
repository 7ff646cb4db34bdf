/*
 * Paints mosaic strokes over a background image shown fitted inside drawRect. MosaicChain holds
 * the base mosaic effect and the MosaicStroke paths; onDraw draws the background, then lets the
 * chain draw into a layer bounded by drawRect. Touches inside drawRect start and extend strokes,
 * each added to the chain on touch-down, and a lift inside the image reports undo and redo state
 * to the listener. Until a background is set, touches are refused and nothing is drawn. The export
 * methods render the chain again into new bitmaps, one in view coordinates and one cropped and
 * scaled to the background's size.
 */
package com.melladex.imageeditor.modules.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.mosaic.EraserMosaic;
import app.mosaic.MosaicChain;
import app.mosaic.MosaicStroke;
import app.mosaic.NormalMosaic;

/**
 * 定义图片涂抹操作View 用于做涂鸦图片
 *
 */
public class DrawMosaicViewNew extends View {

    /**
     * Background image; while it is null, onDraw and onTouchEvent return early.
     */
    public Bitmap baseBitmap;
    public Bitmap mosaicResource;
    public Bitmap cacheBitmap;
    public Paint paint;
    public MosaicStroke currentStroke;
    public OnStateChangeListener stateChangeListener;
    public MosaicChain mosaicManager;
    public int brushSize;
    /**
     * Screen area the background is drawn into, in view coordinates; touches outside it are
     * ignored, and getMosaicBitmap crops to it.
     */
    public RectF drawRect;

    public DrawMosaicViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts dp to whole pixels using the display density, e.g. 30 dp at density 2.0 gives 60
     * px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics()));
    }

    public final void init() {
        // Default brush width of 30 dp; each stroke copies the width at touch-down, so later
        // changes affect only new strokes.
        brushSize = dpToPx(30);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xff2a5caa);
        setWillNotDraw(false);
        setMosaicType(MosaicUtil.MosaicType.MOSAIC);
        // Forces this view to render in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mosaicManager = new MosaicChain();
    }

    public void setBaseBitmap(Bitmap background, RectF drawRect) {
        // Uses the caller's drawRect as given; a null background changes nothing, while any other
        // background first clears all strokes.
        if (background == null) {
            return;
        } else {
            reset();
            baseBitmap = background;
            this.drawRect = drawRect;
            requestLayout();
            invalidate();
        }
    }

    public void setMosaicBackgroundResource(Bitmap background) {
        if (background == null) {
            return;
        } else {
            reset();
        }

        baseBitmap = background;
        // Fits the image inside the measured view with its aspect ratio kept and centers it, so
        // the view must already be measured. Example: a 2000x1000 image in a 1080x1920 view
        // compares ratio 2 with 0.5625, so the height becomes 1080/2 = 540 and top becomes
        // (1920-540)/2 = 690, giving (0,690,1080,1230).
        float imageWidth = background.getWidth() * 1.0f;
        float imageHeight = background.getHeight() * 1.0f;
        float imageRatio = imageWidth / imageHeight;
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        float paretRatio = parentWidth * 1.0f / parentHeight;
        // When the ratios are equal, the image fills the whole view.
        int childWidth = parentWidth;
        int childHeight = parentHeight;
        if (imageRatio > paretRatio) {
            childHeight = (int) (parentWidth / imageRatio);
        } else if (imageRatio < paretRatio) {
            childWidth = (int) (parentHeight * imageRatio);
        }
        int left = (parentWidth - childWidth) / 2;
        int top = (parentHeight - childHeight) / 2;
        drawRect = new RectF(left, top, left + childWidth, top + childHeight);
        requestLayout();
        invalidate();
    }

    public void setMosaicResource(Bitmap bitmap) {
        setMosaicType(MosaicUtil.MosaicType.MOSAIC);
        // NormalMosaic gets the drawRect object current at this call; a later background change
        // creates a new rect, and reset recycles this bitmap, so this must be called again after
        // each background change.
        mosaicManager.setBaseMosaic(new NormalMosaic(bitmap, MosaicUtil.MosaicType.MOSAIC, drawRect));
        mosaicResource = bitmap;
        invalidate();
    }

    public boolean canUndo() {
        return mosaicManager.canUndo();
    }

    public boolean canRedo() {
        return mosaicManager.canRedo();
    }

    public void undo() {
        mosaicManager.undo();
        invalidate();
    }

    public void redo() {
        mosaicManager.redo();
        invalidate();
    }

    /**
     * 恢复，清空所有路径
     */
    public boolean reset() {
        // Recycles the mosaic source and cache bitmaps (not baseBitmap) and empties the chain,
        // then reports the emptied state.
        if (mosaicResource != null) {
            mosaicResource.recycle();
            mosaicResource = null;
        }
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        mosaicManager.clear();
        if (stateChangeListener != null) {
            stateChangeListener.onOperateStateChanged(mosaicManager.canUndo(), mosaicManager.canRedo());
        }
        return true;
    }

    public void eraseAll() {
        // Replaces the chain's base effect with an EraserMosaic; no invalidate is issued here.
        EraserMosaic eraser = new EraserMosaic();
        mosaicManager.setBaseMosaic(eraser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (baseBitmap == null) {
            return;
        }
        canvas.drawBitmap(baseBitmap, null, drawRect, null);
        // The chain draws into an offscreen layer bounded by drawRect, so its compositing stays
        // inside the image area before the layer is merged back.
        int layer = canvas.saveLayer(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom, null,
                Canvas.ALL_SAVE_FLAG);
        mosaicManager.draw(canvas);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (baseBitmap == null) {
            return false;
        }
        // Coordinates are truncated to ints before the hit test against drawRect.
        int touchPointX = (int) event.getX();
        int touchPointY = (int) event.getY();
        int touchAction = event.getAction();

        handleTouch(touchAction, touchPointX, touchPointY);
        return true;
    }

    public final void handleTouch(int touchAction, int touchPointX, int touchPointY) {
        // 只处理落在图片区域内的触摸点
        if (touchPointX < drawRect.left || touchPointX > drawRect.right
                || touchPointY < drawRect.top || touchPointY > drawRect.bottom) {
            // A move outside the image skips that point. An UP outside the image does not notify
            // the listener. A DOWN outside the image ends the previous stroke, so the moves that
            // follow extend no finished stroke.
            if (touchAction == MotionEvent.ACTION_DOWN) {
                currentStroke = null;
            }
            return;
        }

        if (touchAction == MotionEvent.ACTION_DOWN) {
            // A touch-down inside the image starts a new stroke and adds it to the chain at once,
            // so moves show it growing and undo treats the gesture as one step.
            currentStroke = new MosaicStroke();
            currentStroke.path = new Path();
            currentStroke.path.moveTo(touchPointX, touchPointY);
            currentStroke.width = brushSize;
            mosaicManager.add(currentStroke);
        } else if (touchAction == MotionEvent.ACTION_MOVE) {
            // After a touch-down outside the image, currentStroke is null and these moves are
            // dropped.
            if (currentStroke != null) {
                currentStroke.path.lineTo(touchPointX, touchPointY);
                invalidate();
            }
        } else if (touchAction == MotionEvent.ACTION_UP) {
            // The listener learns the new undo and redo state only when the finger lifts inside
            // the image.
            if (stateChangeListener != null) {
                stateChangeListener.onOperateStateChanged(mosaicManager.canUndo(), mosaicManager.canRedo());
            }
        }
    }

    /**
     * 马赛克图层的bitmap，不含底图
     */
    public Bitmap getCacheBitmap() {
        // View-sized bitmap holding only what the chain draws, in view coordinates; the background
        // is not drawn, so pixels the chain leaves untouched stay transparent.
        Bitmap canvasBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas draftCanvas = new Canvas(canvasBitmap);
        int saveCount = draftCanvas.saveLayer(0, 0, draftCanvas.getWidth(), draftCanvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mosaicManager.draw(draftCanvas);

        draftCanvas.restoreToCount(saveCount);
        draftCanvas.save();
        return canvasBitmap;
    }

    /**
     * 有mosaic的bitmap
     */
    public Bitmap getMosaicBitmap() {

        int parentWidth = this.getWidth();
        int parentHeight = this.getHeight();

        // First renders the chain over the whole view, in view coordinates.
        Bitmap canvasBitmap = Bitmap.createBitmap(parentWidth, parentHeight, Bitmap.Config.ARGB_8888);
        Canvas draftCanvas = new Canvas(canvasBitmap);
        int saveCount = draftCanvas.saveLayer(0, 0, draftCanvas.getWidth(), draftCanvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mosaicManager.draw(draftCanvas);

        draftCanvas.restoreToCount(saveCount);
        draftCanvas.save();

        int width = this.baseBitmap.getWidth();
        int height = this.baseBitmap.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        // 计算缩放比例
        float scaleWidth = width * 1.0f / drawRect.width();
        // Only the drawRect part of the view-sized layer is scaled to the bitmap size. For
        // example, a 2000x1000 bitmap drawn at (0,690,1080,1230) gives scales of about 1.85.
        float scaleHeight = height * 1.0f / drawRect.height();


        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Crops the drawRect part and scales it with the matrix to about the background's pixel
        // size; truncating the rect to ints can leave it a pixel off, and the later draw into rect
        // stretches that away.
        Bitmap transform = Bitmap.createBitmap(canvasBitmap, (int) drawRect.left, (int) drawRect.top,
                (int) drawRect.width(), (int) drawRect.height(), matrix, false);
        // The view-sized render is no longer needed once the crop exists.
        canvasBitmap.recycle();


        Rect rect = new Rect();
        rect.set(0, 0, width, height);

        Log.e("MosaicView", "bmBaseLayer.getWidth():" + baseBitmap.getWidth());
        Log.e("MosaicView", "bmBaseLayer.getHeight():" + baseBitmap.getHeight());

        Log.e("MosaicView", "transform.getWidth():" + transform.getWidth());
        Log.e("MosaicView", "transform.getHeight():" + transform.getHeight());
        // Background first, then the scaled mosaic on top, both stretched to the full width x
        // height so they line up.
        canvas.drawBitmap(baseBitmap, null, rect, null);
        canvas.drawBitmap(transform, null, rect, null);
        canvas.save();
        return bmOverlay;
    }

    public int getMosaicCount() {
        return mosaicManager.count();
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setMosaicType(MosaicUtil.MosaicType type) {
    }

    /**
     * 设置马赛克 画笔宽度
     *
     * @param size dp值
     */
    public void setMosaicBrushWidth(int size) {
        // Takes a dp value and stores pixels; it applies from the next stroke.
        this.brushSize = dpToPx(size);
    }

    public interface OnStateChangeListener {
        void onOperateStateChanged(boolean canUndo, boolean canRedo);
    }

}
