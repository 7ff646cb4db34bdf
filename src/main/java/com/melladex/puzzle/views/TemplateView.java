/*
 * Shows a puzzle template drawn by a TemplateRenderer built from the TemplatePuzzleBean, and turns
 * taps on the template's images into a list index for an ImageClickListener. Each ImageInfo is
 * asked, in list order, whether it takes the touch event. A press and a release that both land on
 * images and stay within the system touch slop count as a tap.
 */
package com.melladex.puzzle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import app.template.media.TemplateRenderer;

import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.TemplatePuzzleBean;

import java.util.List;

public class TemplateView extends View {

    public TemplatePuzzleBean puzzleBean;

    public ImageClickListener operateCallback;

    public TemplateRenderer renderer;

    /**
     * Press position saved on ACTION_DOWN and compared with the release position by
     * isWithinTouchSlop.
     */
    public float downX;
    public float downY;
    public int touchSlop = 0;

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    /**
     * Frees the renderer made by the latest setTemplatePuzzleBean call; does nothing before any
     * bean is set.
     */
    public void releaseRenderer(){
        if (renderer != null){
            renderer.release();
        }
    }

    public final void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Straight-line distance from press to release, compared inclusively with the scaled slop.
     * Example: press (100, 100) and release (103, 104) are 5 px apart, within a slop of 8.
     */
    public final boolean isWithinTouchSlop(float x, float y) {
        double distance = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
        return distance <= touchSlop;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null) {
            return;
        }
        renderer.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bean or image list, the view falls back to default handling.
        if (puzzleBean == null) {
            return super.onTouchEvent(event);
        }
        List<ImageInfo> imageInfos = puzzleBean.getImageInfos();
        if (imageInfos == null) {
            return super.onTouchEvent(event);
        }
        boolean isTouch = false;
        float curX = event.getX();
        float curY = event.getY();
        int position = 0;
        switch (event.getAction()) {
            // Returning false for a press that hits no image means Android sends the rest of that
            // gesture elsewhere, so no ACTION_UP arrives here.
            case MotionEvent.ACTION_DOWN:
                for (ImageInfo info : imageInfos) {
                    if (info.onTouchEvent(event)) {
                        isTouch = true;
                        break;
                    }
                }
                downX = curX;
                downY = curY;
                break;
            // position is the first image in list order that takes the release; it may differ from
            // the image hit by the press.
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < imageInfos.size(); i++) {
                    if (imageInfos.get(i).onTouchEvent(event)) {
                        isTouch = true;
                        position = i;
                        break;
                    }
                }
                // operateCallback has to be set before a tap reaches this point.
                if (isTouch && isWithinTouchSlop(curX, curY)) {
                    operateCallback.onImageClick(position);
                }
                break;
            default:
                break;
        }
        return isTouch;
    }

    public void setOperateCallback(ImageClickListener operateCallback) {
        this.operateCallback = operateCallback;
    }

    /**
     * Builds a new renderer for the bean and redraws; touch handling reads the image list from the
     * same bean.
     */
    public void setTemplatePuzzleBean(TemplatePuzzleBean puzzleBean) {
        this.puzzleBean = puzzleBean;
        this.renderer = new TemplateRenderer(getContext(), puzzleBean);
        invalidate();
    }

    public interface ImageClickListener {

        void onImageClick(int position);

    }
}
