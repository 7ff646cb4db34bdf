/*
 * Stacks cutout shapes and turns them into one mask. Touch events create a shape or feed the top
 * one, while undo and redo move shapes between shapes and removedShapes. draw renders every
 * shape's clip into an offscreen bitmap, then uses that bitmap to keep or erase pixels of the
 * target canvas. The bitmap is rebuilt only after needsRedraw is set; otherwise the previous mask
 * is reused.
 */
package app.editor.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class CutoutChain implements CutoutMode {
    public Paint paint;
    public List<CutoutMode> shapes;
    public List<CutoutMode> removedShapes;
    public int color;
    public boolean needsRedraw = true;
    public boolean inverted = true;
    public Bitmap cache;
    public Canvas cacheCanvas;

    public CutoutChain(int width, int height) {

        this.shapes = new ArrayList<CutoutMode>();
        this.removedShapes = new ArrayList<CutoutMode>();

        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(30);
        initCache(width, height);
    }

    /**
     * A shape that is already completed keeps its own inverted mode; only an unfinished one takes
     * the chain's current mode.
     */
    public void addShape(CutoutMode shape) {
        this.shapes.add(shape);
        this.needsRedraw = true;
        if (!shape.isCompleted()) shape.setInverted(this.inverted);
    }

    public void setColor(int color) {
        CutoutMode topShape = getTopShape();
        if (topShape != null) topShape.setColor(color);
        this.color = color;
    }

    /**
     * Completed shapes keep their mode, so a switch affects only the shape still being drawn and,
     * through addShape, later ones.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        final CutoutMode topShape = getTopShape();
        if (topShape == null) return;
        if (!topShape.isCompleted()) topShape.setInverted(this.inverted);
    }


    public void setCompleted(boolean completed) {
        CutoutMode topShape = this.getTopShape();
        if (topShape != null) {
            topShape.setCompleted(completed);
            this.needsRedraw = true;
        }
    }

    /**
     * An empty chain reports completed, since there is nothing left to finish.
     */
    public boolean isCompleted() {
        CutoutMode topShape = this.getTopShape();
        if (topShape == null) return true;
        return topShape.isCompleted();
    }

    public int getType() {
        return -1;
    }

    public void drawPreview(Canvas canvas) {
            if(shapes!=null&&shapes.size()>0){
                shapes.get(shapes.size() - 1).drawPreview(canvas);
            }
    }

    public void draw(Canvas canvas) {
        if(!needsRedraw){
            Log.e("CutoutChain","绘制缓存");
            drawCache(canvas);
            return;
        }
        Log.e("CutoutChain","重新绘制");
        // Each completed shape narrows the cache canvas's clip. Saving here and restoring after
        // the fill stops those clips from piling up across redraws.
        final int saveCount = this.cacheCanvas.save();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.cacheCanvas.drawPaint(paint);
        paint.setXfermode(null);

        for (CutoutMode shape : this.shapes)
            shape.draw(this.cacheCanvas);

        // The green fill lands only inside the combined clip, so the cache is opaque exactly where
        // pixels should be kept. With no completed shapes, the whole bitmap becomes opaque.
        this.cacheCanvas.drawColor(Color.GREEN);

        needsRedraw = false;
        this.cacheCanvas.restoreToCount(saveCount);
        drawCache(canvas);
    }

    public void onTouch(MotionEvent event, int type) {
        CutoutMode topShape = this.getTopShape();
        // Non-down events go to the top shape, and a completed shape throws from onTouch. So moves
        // and lifts must not arrive after completion until the next touch-down.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (topShape != null) topShape.onTouch(event, type);
        } else {
            // A new gesture starts fresh history, so anything undone can no longer be redone.
            this.removedShapes.clear();
            if (topShape != null && !topShape.isCompleted()) {
                if (topShape.getType() == type) {//如果是一致的类型，只需传递事件,有点像书写笔迹

                    topShape.onTouch(event, type);
                } else {
                    //当类型不一致时，直接删除类型，并加入新的，这是我们想要的多类型裁剪，每种裁剪都记录在栈中
                    CutoutMode newShape = this.createShape(type);
                    // The new shape gets the down event before the unfinished top shape is
                    // dropped, and addShape then gives it the chain's inverted mode.
                    newShape.onTouch(event, type);
                    removeTopShape();
                    this.addShape(newShape);
                }
            } else {
                CutoutMode newShape = this.createShape(type);
                newShape.onTouch(event, type);
                this.addShape(newShape);
            }
        }
    }

    public boolean undo() {
        if (!this.canUndo()) return false;

        CutoutMode topShape = this.shapes.get(this.shapes.size() - 1);
        // Only completed shapes go onto the redo stack; an unfinished one is discarded for good.
        if (topShape.isCompleted()) {
            this.shapes.remove(topShape);
            this.removedShapes.add(topShape);
        } else this.shapes.remove(topShape);

        this.needsRedraw = true;
        return true;
    }

    public boolean redo() {
        if (!this.canRedo()) return false;

        CutoutMode topShape = this.removedShapes.get(this.removedShapes.size() - 1);
        this.removedShapes.remove(topShape);
        this.shapes.add(topShape);

        this.needsRedraw = true;
        return true;
    }

    public boolean canUndo() {
        return this.shapes != null && this.shapes.size() > 0;
    }

    public boolean canRedo() {
        return this.removedShapes != null && this.removedShapes.size() > 0;
    }

    /**
     * Bitmap.createBitmap throws for a width or height of zero or less, so the chain needs a real,
     * non-empty size.
     */
    public final void initCache(int width, int height) {
        this.cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.cacheCanvas = new Canvas(this.cache);
    }

    public Bitmap getCache() {
        return cache;
    }

    public final CutoutMode getTopShape() {
        if (this.shapes == null || this.shapes.size() == 0) return null;
        return this.shapes.get(this.shapes.size() - 1);
    }

    // 0 freehand, 1 polygon, 2 rect, 3 oval
    public CutoutMode createShape(int type) {
        // Any type outside 0 to 3 throws, and every new shape takes the chain's current color.
        if (type == 2) {
            final RectCutout shape = new RectCutout();
            shape.setColor(this.color);
            return shape;
        } else if (type == 3) {
            final OvalCutout shape = new OvalCutout();
            shape.setColor(this.color);
            return shape;
        } else if (type == 0) {
            final FreehandCutout shape = new FreehandCutout();
            shape.setColor(this.color);
            return shape;
        } else if (type == 1) {
            final PolygonCutout shape = new PolygonCutout();
            shape.setColor(this.color);
            return shape;
        } else {
            throw new RuntimeException("no support mode =" + type);
        }
    }

    public void clear() {
        // Only the visible stack is emptied. removedShapes is left as is, so shapes undone before
        // the clear can still be redone.
        this.shapes.clear();
        this.needsRedraw = true;
    }

    public void removeTopShape() {
        CutoutMode topShape = getTopShape();
        if (topShape != null) {
            shapes.remove(topShape);
        }
    }

    public final void drawCache(Canvas canvas){
        if(this.cache == null)return;
        // DST_IN scales each target pixel by the cache's alpha: target pixels under transparent
        // cache pixels are erased, and those under opaque green ones stay unchanged. For example,
        // with one completed inverted rectangle, every pixel outside it is cleared.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(this.cache, 0, 0, this.paint);
        paint.setXfermode(null);
        // The unfinished shape's outline is drawn after masking, so the mask cannot erase it.
        this.drawPreview(canvas);
    }
}
