/*
 * Base for stickers drawn by a host view. It loads the two control icons, sizes the handle area
 * from the delete icon and sets up a white stroke paint for the frame. Subclasses implement
 * drawing and every change of position, rotation and scale. The public fields hold geometry and
 * control state that subclasses and the host read and write directly, and initBounds must run
 * before bounds is used.
 */
package app.sticker.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melladex.puzzle.R;

/**
 * 贴纸基类（图片贴纸 type 0，文字贴纸 type 1），由 MixView 持有和绘制。
 * frame 是带控制按钮的外框，左上角为删除按钮，右下角为旋转缩放按钮；topLeftBox/bottomRightBox
 * 是按钮随旋转移动后的触摸区域。rotation 为角度，scale 为缩放倍数。
 */
public abstract class MixSticker {

    /**
     * 手势改变了缩放或旋转时通知（编辑面板据此同步滑杆）
     */
    public interface TransformListener {
        void updateSliders(float scale, float rotation);
    }

    public float rotation = 0;
    public float scale = 1;
    public float minScale = 0.1f;
    /**
     * Scale limits for subclasses to clamp against; this class does not apply them itself.
     */
    public float maxScale = 4f;

    public RectF bounds;
    public RectF frame;
    public RectF topLeftHandle, bottomRightHandle;
    public RectF topLeftBox, bottomRightBox;
    /** 按钮图片的区域，也是按钮的大小 */
    public Rect handleRect;
    public Bitmap deleteIcon, rotateIcon;
    public Paint borderPaint;
    public boolean showControls;
    public boolean flipped;
    public TransformListener transformListener;

    public MixSticker(Context context) {
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_delete);
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_rotate);
        // Both handles take the delete icon's size, and the rotate icon's own size is never read.
        handleRect = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    /** 0 图片，1 文字 */
    public abstract int getType();

    public abstract void setRotation(float rotation);

    public abstract void setScale(float scale);

    /** 拖动右下角按钮：(cx, cy) 上一个触摸点，(x, y) 当前触摸点 */
    public abstract void transformByPoints(float cx, float cy, float x, float y);

    public abstract void translate(float dx, float dy);

    public abstract void draw(Canvas canvas);

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Only stores the flag; it does not redraw.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** 编辑中显示外框和按钮 */
    public void setEditing(boolean editing) {
        showControls = editing;
    }

    public boolean isControlsShown() {
        return showControls;
    }

    public void setTransformListener(TransformListener listener) {
        this.transformListener = listener;
    }

    public void initBounds(boolean showControls) {
        // Created once and reused on later calls, so existing bounds keep their values.
        if (bounds == null) {
            bounds = new RectF();
        }
        this.showControls = showControls;
    }
}
