/*
 * Holds the state of one rectangular area: its placement and rotation as integers, plus image,
 * clip and mask paths, bitmaps, rectangles, a mode and a refresh flag. The placement ints are the
 * only non-transient fields, so Java serialization keeps just those. The rest is runtime state
 * that clear() releases. onTouchEvent hit-tests a touch against touchRect, which must be set first
 * for any hit to count.
 */
package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.melladex.puzzle.utils.LogUtils;

import com.luck.picture.lib.entity.LocalMedia;

public class LocationInfo {

    /**
     * Starts true. This class only stores it for callers through its getter and setter.
     */
    public transient boolean needRefresh = true;

    public transient String clipPath;

    public transient String imagePath;

    public transient String maskLocalPath;

    public int top;

    public int left;

    public int width;

    public int height;


    /**
     * Stays null until setTouchRect is called, and clear() nulls it again. While null,
     * onTouchEvent reports no hit.
     */
    public transient RectF touchRect;
    public int rotate;

    public transient Bitmap maskBitmap;

    public transient Bitmap stickerBitmap;
    public transient LocalMedia mLocalMedia;
    public transient RectF mStickerRect;

    /**
     * Starts at -1 until setMode is called. This class never reads it.
     */
    public transient int mode = -1;

    /**
     * Recycles both bitmaps before dropping their references, so any other holder of those bitmaps
     * can no longer draw them. The paths, geometry, mode and refresh flag are kept.
     */
    public void clear() {
        mLocalMedia = null;
        recycle(maskBitmap);
        recycle(stickerBitmap);
        maskBitmap = null;
        stickerBitmap = null;
        touchRect = null;
        mStickerRect = null;
    }

    public String getClipPath() {
        return clipPath;
    }

    public int getHeight() {
        return height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getLeft() {
        return left;
    }

    public LocalMedia getLocalMedia() {
        return mLocalMedia;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public String getMaskLocalPath() {
        return maskLocalPath;
    }

    public int getMode() {
        return mode;
    }

    public int getRotate() {
        return rotate;
    }

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    public RectF getStickerRect() {
        return mStickerRect;
    }

    public int getTop() {
        return top;
    }

    public RectF getTouchRect() {
        return touchRect;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * Returns true only for ACTION_DOWN or ACTION_UP inside touchRect. For example, with touchRect
     * (0,0,100,100), a down at (50,50) gives true, a move at (50,50) gives false and an up at
     * (120,50) gives false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        float x = event.getX();
        float y = event.getY();
        // Checked before reading the action, so a cleared or unset area ignores every event.
        if (touchRect == null) {
            return false;
        }
        // getAction() is compared raw, so pointer-indexed multi-touch actions never match these
        // cases and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // RectF.contains includes the left and top edges but excludes the right and bottom
                // ones, so x=100 misses a rect whose right edge is 100.
                result = touchRect.contains(x, y);
                LogUtils.d("info result:" + result);
                return result;
            case MotionEvent.ACTION_DOWN:
                result = touchRect.contains(x, y);
                LogUtils.d("info result:" + result);
                return result;
            default:
                break;
        }
        // Only down and up events inside the touch area count as hits
        result = false;
        LogUtils.d("info result:" + result);
        return result;
    }

    /**
     * Skips null and already-recycled bitmaps, so calling clear() twice does not recycle anything
     * a second time.
     */
    public void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setClipPath(String clipPath) {
        this.clipPath = clipPath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setLocalMedia(LocalMedia mLocalMedia) {
        this.mLocalMedia = mLocalMedia;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setMaskLocalPath(String maskLocalPath) {
        this.maskLocalPath = maskLocalPath;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setStickerBitmap(Bitmap stickerBitmap) {
        this.stickerBitmap = stickerBitmap;
    }

    public void setStickerRect(RectF mStickerRect) {
        this.mStickerRect = mStickerRect;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTouchRect(RectF touchRect) {
        this.touchRect = touchRect;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
