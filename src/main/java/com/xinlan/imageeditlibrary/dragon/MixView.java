/*
 * Touch-driven sticker layer drawn over the edited image. Stickers live in a list ordered bottom
 * to top, and at most one, the current sticker, shows its frame and handles. A touch-down picks
 * the mode: delete handle, transform handle, or the topmost sticker under the finger. Later moves
 * translate or transform the current sticker, and an up without travel past touch slop reports a
 * tap. The saved layer is drawn from the same list with controls hidden, then restored.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.sticker.ImageSticker;
import app.sticker.TextSticker;
import app.sticker.bean.TextStickerOptionBean;
import app.sticker.core.MixSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸层：盖在编辑图片上，持有图片贴纸和文字贴纸。拖动贴纸移动，拖动右下角按钮旋转缩放，
 * 点左上角按钮删除，轻点贴纸或空白处通知监听者。保存时 getMixStickerBitmap 给出不带控制框的贴纸图层。
 */
public class MixView extends View {

    public interface OnItemClickListener {
        /** 轻点了一个贴纸 */
        void onItemClick(MixSticker item);

        /** 点在了所有贴纸之外 */
        void onBlankClick();
    }

    /**
     * The gesture mode is chosen on touch-down and kept until up or cancel; move events do nothing
     * in MODE_NONE.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_TRANSFORM = 2;

    /**
     * Sets the draw order: later entries are drawn on top and are hit-tested first.
     */
    private final List<MixSticker> bank = new ArrayList<>();
    /**
     * The sticker whose controls are shown; null when nothing is selected.
     */
    private MixSticker current;
    private OnItemClickListener listener;
    private int mode = MODE_NONE;
    /**
     * downX and downY anchor the tap test. lastX and lastY hold the previous point, so each move
     * applies only the new delta.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;
    /**
     * Distance in pixels a finger may travel and still count as a tap.
     */
    private final int touchSlop;

    public MixView(Context context) {
        this(context, null);
    }

    public MixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 加入图片贴纸，居中显示，宽度不超过本视图的一半 */
    public void addImage(Bitmap bitmap) {
        ImageSticker sticker = new ImageSticker(getContext());
        sticker.setImage(bitmap, this);
        add(sticker);
    }

    /** 加入文字贴纸，样式对象由文字面板继续修改 */
    public void addText(TextStickerOptionBean style) {
        TextSticker sticker = new TextSticker(getContext());
        sticker.setStyle(style);
        // Uses the current view size, which is 0 by 0 if this runs before layout.
        sticker.setViewSize(getWidth(), getHeight());
        add(sticker);
    }

    private void add(MixSticker sticker) {
        // A new sticker becomes current and goes to the top of the list.
        select(sticker);
        bank.add(sticker);
        invalidate();
    }

    /** 只有 sticker 显示控制框；null 全部取消 */
    private void select(MixSticker sticker) {
        // Every flag is cleared first so that at most one sticker shows controls.
        for (MixSticker item : bank) {
            item.setEditing(false);
        }
        current = sticker;
        if (sticker != null) {
            sticker.setEditing(true);
        }
    }

    public List<MixSticker> getBank() {
        // Returns the live list, not a copy. Changes made through it do not call invalidate or
        // update current.
        return bank;
    }

    /**
     * 本视图大小的透明图层，只画贴纸内容，不画控制框
     */
    public Bitmap getMixStickerBitmap() {
        // Sized to this view, and 1×1 before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (MixSticker sticker : bank) {
            // Each sticker's control state is saved and restored around drawing, so the on-screen
            // selection survives the snapshot.
            boolean shown = sticker.isControlsShown();
            sticker.setEditing(false);
            drawSticker(canvas, sticker);
            sticker.setEditing(shown);
        }
        return bitmap;
    }

    /** 清空所有贴纸 */
    public void release() {
        bank.clear();
        current = null;
        invalidate();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MixSticker sticker : bank) {
            drawSticker(canvas, sticker);
        }
    }

    /**
     * 翻转的贴纸在自身的坐标系里左右镜像：先画不带控制框的内容，再按原位置画控制框，
     * 这样按钮仍在触摸区域上。
     */
    private void drawSticker(Canvas canvas, MixSticker sticker) {
        // An unflipped sticker draws itself, controls included.
        if (!sticker.isFlipped()) {
            sticker.draw(canvas);
            return;
        }
        boolean shown = sticker.isControlsShown();
        float cx = sticker.frame.centerX(), cy = sticker.frame.centerY();
        canvas.save();
        // Rotate, mirror, rotate back: this mirrors the content about the sticker's own tilted
        // vertical axis through its centre. For example, a sticker at 30° flips along its 30° axis
        // rather than the screen's vertical.
        canvas.rotate(sticker.rotation, cx, cy);
        canvas.scale(-1, 1, cx, cy);
        canvas.rotate(-sticker.rotation, cx, cy);
        // Controls are off for the mirrored pass so the handles are not drawn reversed.
        sticker.setEditing(false);
        sticker.draw(canvas);
        sticker.setEditing(shown);
        canvas.restore();
        // Controls are then drawn unmirrored at the frame's rotation, so they stay where the
        // handle boxes are tested.
        if (shown) {
            canvas.save();
            canvas.rotate(sticker.rotation, sticker.frame.centerX(), sticker.frame.centerY());
            canvas.drawRoundRect(sticker.frame, 10, 10, sticker.borderPaint);
            canvas.drawBitmap(sticker.deleteIcon, null, sticker.topLeftHandle, null);
            canvas.drawBitmap(sticker.rotateIcon, null, sticker.bottomRightHandle, null);
            canvas.restore();
        }
    }

    /** 点是否落在贴纸（随贴纸旋转的外框）内 */
    private boolean hit(MixSticker sticker, float x, float y) {
        // A sticker with no frame yet, or a zero-size frame, cannot be hit.
        if (sticker.frame == null || sticker.frame.isEmpty()) {
            return false;
        }
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        // Turning the touch point back by the sticker's rotation around the frame centre lets an
        // axis-aligned contains test stand in for a rotated one. For example, at 90° a point to
        // the right of centre maps to one above it.
        matrix.setRotate(-sticker.rotation, sticker.frame.centerX(), sticker.frame.centerY());
        matrix.mapPoints(point);
        return sticker.frame.contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = MODE_NONE;
                // Handles are checked before any sticker body, so a handle wins even where it
                // overlaps another sticker.
                if (current != null && current.isControlsShown()) {
                    if (current.topLeftBox != null && current.topLeftBox.contains(x, y)) {
                        // 删除
                        bank.remove(current);
                        current = null;
                        invalidate();
                        // Deleting also reports onBlankClick, and the gesture is consumed so
                        // nothing below sees it.
                        if (listener != null) {
                            listener.onBlankClick();
                        }
                        return true;
                    }
                    if (current.bottomRightBox != null && current.bottomRightBox.contains(x, y)) {
                        // Transform mode keeps current unchanged; the following moves drive
                        // transformByPoints.
                        mode = MODE_TRANSFORM;
                        return true;
                    }
                }
                // Searched from the end of the list, so where stickers overlap, the one drawn last
                // is picked.
                for (int i = bank.size() - 1; i >= 0; i--) {
                    MixSticker sticker = bank.get(i);
                    if (hit(sticker, x, y)) {
                        select(sticker);
                        mode = MODE_MOVE;
                        invalidate();
                        return true;
                    }
                }
                // 空白处：取消选中，事件交给下面的图片
                select(null);
                invalidate();
                if (listener != null) {
                    listener.onBlankClick();
                }
                // Returning false on a blank down means this view gets no more events for the
                // gesture, so the view underneath can take it.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (current == null || mode == MODE_NONE) {
                    return false;
                }
                // moved latches once the finger leaves the slop square around the down point, and
                // is reset only by the next down.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_MOVE) {
                    // Deltas are taken from the previous event, not from the down point, so
                    // earlier movement is not applied twice.
                    current.translate(x - lastX, y - lastY);
                } else {
                    // The handle drag is passed as the previous and current finger points.
                    current.transformByPoints(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a down on a sticker body with no travel past slop. Handle presses never
                // report onItemClick.
                if (mode == MODE_MOVE && !moved && current != null && listener != null) {
                    listener.onItemClick(current);
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second finger, are consumed only while a gesture is
                // active.
                return mode != MODE_NONE;
        }
    }
}
