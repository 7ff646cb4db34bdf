package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseApplication;

/**
 * 模板中的一个图片位：left/top 为中心点，width/height 为尺寸（模板坐标），rotate 为旋转角度，
 * maskNetPath 为遮罩地址。其余为运行时状态，不参与 JSON。
 */
public class ImageInfo {
    private int left;
    private int top;
    private int width;
    private int height;
    private int rotate;
    private String maskNetPath;

    private transient String maskLocalPath;
    private transient Bitmap maskBitmap;
    //用户选择的图片
    private transient String stickerPath;
    private transient Bitmap stickerBitmap;
    private transient RectF stickerRect;
    private transient RectF touchRect;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getMaskNetPath() {
        return maskNetPath;
    }

    public void setMaskNetPath(String maskNetPath) {
        this.maskNetPath = maskNetPath;
    }

    public void setMaskLocalPath(String maskLocalPath) {
        this.maskLocalPath = maskLocalPath;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * 从本地遮罩文件重新解码
     */
    public void updateMaskBitmap() {
        maskBitmap = TextUtils.isEmpty(maskLocalPath) ? null : BitmapFactory.decodeFile(maskLocalPath);
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    /**
     * 从用户选择的图片重新解码；未选择时为占位图（编辑时画在空位上，合成时隐藏）
     */
    public void updateStickerBitmap() {
        stickerBitmap = TextUtils.isEmpty(stickerPath) ? placeholder() : BitmapFactory.decodeFile(stickerPath);
    }

    /**
     * 空位占位图：与图片位同比例的浅色底，中间为添加图标
     */
    private Bitmap placeholder() {
        Bitmap icon = BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.drawable.ic_template_slot_add);
        if (width <= 0 || height <= 0) {
            return icon;
        }
        float k = 360f / Math.max(width, height);
        Bitmap tile = Bitmap.createBitmap(Math.max(1, Math.round(width * k)), Math.max(1, Math.round(height * k)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(0x66FFFFFF);
        canvas.drawBitmap(icon, (tile.getWidth() - icon.getWidth()) / 2f, (tile.getHeight() - icon.getHeight()) / 2f, null);
        icon.recycle();
        return tile;
    }

    public RectF getStickerRect() {
        return stickerRect;
    }

    public void setStickerRect(RectF stickerRect) {
        this.stickerRect = stickerRect;
    }

    public RectF getTouchRect() {
        return touchRect;
    }

    public void setTouchRect(RectF touchRect) {
        this.touchRect = touchRect;
    }

    /**
     * 按下或抬起落在触摸区域内时返回 true
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (touchRect == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            return touchRect.contains(event.getX(), event.getY());
        }
        return false;
    }
}
