/*
 * Records freehand strokes, arrows and eraser masks as DrawItem objects and repaints them onto an
 * offscreen bitmap. A touch-down creates an item for the current mode and appends it to operations
 * at once, so later moves grow it live. Undo and redo move the last item between operations and
 * undoOperations. Each onDraw erases the offscreen bitmap, replays every item in operations in
 * order, then copies the bitmap to the screen. Changes to the lists made by undo, redo, clear and
 * the end of a gesture report canUndo and canRedo through OperateCallback when one is set.
 */
package com.melladex.imageeditor.modules.handpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.draw.ArrowItem;
import app.draw.DrawItem;
import app.draw.MaskItem;
import app.draw.StrokeItem;

import java.util.ArrayList;
import java.util.List;

public class HandPaintView extends View {
    /**
     * Selects what a touch-down creates: 0 a StrokeItem in color and width, 1 an ArrowItem in
     * color, 2 a MaskItem in eraserWidth.
     */
    public int mode = 0; //模式 0：画笔 1：箭头 2：擦除
    public Path currentPath;
    public float startX, startY;
    public int color = Color.RED; //画笔颜色
    public int width = 30; //画笔宽度
    public int eraserWidth = 30; //橡皮擦宽度
    /**
     * Items replayed on every draw, oldest first; the last element is the one undo takes.
     */
    public List<DrawItem> operations = new ArrayList<>();
    /**
     * Undone items; redo takes the last one, and any finished touch gesture empties this list.
     */
    public List<DrawItem> undoOperations = new ArrayList<>();
    public Bitmap paintBitmap; //绘图内容
    public Canvas paintCanvas = null; //绘图画布
    public DrawItem operation;
    public OperateCallback operateCallback;

    public HandPaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 撤销操作可以
     */
    public boolean canUndo() {
        return operations.size() > 0;
    }

    /**
     * 重做操作可以
     */
    public boolean canRedo() {
        return undoOperations.size() > 0;
    }

    /**
     * 撤销
     */
    public void undo() {
        if (operations.size() > 0) {
            // Moves the newest item to the redo list, e.g. [a,b,c] becomes [a,b] with redo list
            // [c]; the redraw replays only what remains, so c disappears.
            DrawItem operation = operations.get(operations.size() - 1);
            undoOperations.add(operation);
            operations.remove(operation);
        }
        invalidate();
        if (operateCallback != null) {
            operateCallback.onOperateStateChanged(canUndo(), canRedo());
        }
    }

    /**
     * 重做
     */
    public void redo() {
        if (undoOperations.size() > 0) {
            DrawItem operation = undoOperations.get(undoOperations.size() - 1);
            operations.add(operation);
            undoOperations.remove(operation);
        }
        invalidate();
        if (operateCallback != null) {
            operateCallback.onOperateStateChanged(canUndo(), canRedo());
        }
    }

    public final void initBitmap() {
        // Created at the measured size on the first draw; later draws only erase it to
        // transparent, because the whole list is redrawn each frame anyway.
        if (paintBitmap == null) {
            paintBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
        } else {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * 导出图片
     */
    public Bitmap exportBitmap(Bitmap result) {
        // Returns null when result is null or nothing has been drawn; otherwise copies the
        // offscreen bitmap as last drawn and then empties both lists.
        if (result == null) {
            return null;
        }
        if (operations.size() == 0) {
            return null;
        }
        Bitmap originBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, false);
        clear();
        return originBitmap;
    }

    /**
     * 清空，撤回栈和绘制栈
     */
    public void clear() {
        operations.clear();
        undoOperations.clear();
        if (operateCallback != null) {
            operateCallback.onOperateStateChanged(canUndo(), canRedo());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Erasing before the replay is what makes undone items vanish from the screen.
        initBitmap();
        for (DrawItem pathInfo : operations) {
            pathInfo.draw(paintCanvas);
        }
        if (paintBitmap != null) {
            canvas.drawBitmap(paintBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch-down point stays fixed as the arrow's start for the whole gesture.
                startX = x;
                startY = y;
                currentPath = new Path();
                if (mode == 0) {
                    operation = new StrokeItem();
                    operation.setColor(color);
                    operation.setStrokeWidth(width);
                } else if (mode == 1) {
                    operation = new ArrowItem();
                    operation.setColor(color);
                } else if (mode == 2) {
                    operation = new MaskItem();
                    operation.setStrokeWidth(eraserWidth);
                }
                // The item is added now rather than on lift, so it is drawn while the finger moves
                // and undo removes the whole gesture as one step.
                operation.setPath(currentPath);
                operations.add(operation);
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // An arrow's path is rebuilt from the start point to the current point on
                    // every move and replaces the old one, so only the latest position counts.
                    currentPath = ((ArrowItem) operation).buildArrowPath(startX, startY, x, y, 5);
                    operation.setPath(currentPath);
                    invalidate();
                    return true;
                }
                // Strokes and masks extend the same Path object their item already holds.
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A finished gesture is a new action, so redo history from before it is dropped.
                undoOperations.clear();
                if (operateCallback != null) {
                    operateCallback.onOperateStateChanged(canUndo(), canRedo());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOperateCallback(OperateCallback operateCallback) {
        this.operateCallback = operateCallback;
    }

    public interface OperateCallback {
        void onOperateStateChanged(boolean canUndo, boolean canRedo);
    }
}
