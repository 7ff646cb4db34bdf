/*
 * Lays out bitmaps in a three-column grid inside a square view. onMeasure forces the view square
 * using the smaller measured side. setNinePhotoBeans posts its work so it runs later on the UI
 * thread, computes each bean's rect from the stored size, and invalidates. onDraw then paints each
 * bean's bitmap into its rect.
 */
package com.melladex.puzzle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melladex.puzzle.bean.NinePhotoBean;

import java.util.List;

public class NinePhotoView extends View {

    public int viewWidth;
    public int viewHeight;

    /**
     * 图片
     */
    public List<NinePhotoBean> photos;

    /**
     * 图片间的间隔
     */
    public int spacing;

    public NinePhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photos == null) {
            return;
        }
        for (NinePhotoBean bean : photos) {
            // Every bean needs a bitmap and a rect, and setNinePhotoBeans supplies the rects.
            canvas.drawBitmap(bean.mBitmap, null, bean.mRectF, null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // 取宽高中较小的值，使 View 为正方形
        int min = Math.min(viewWidth, viewHeight);
        // viewWidth and viewHeight keep the sizes from before the square is applied.
        setMeasuredDimension(min, min);
    }

    public void setNinePhotoBeans(final List<NinePhotoBean> beans) {
        post(new Runnable() {
            @Override
            public void run() {
                // The 14 px spacing is set again on every call.
                spacing = 14;

                // 每张图片的边长：三等分扣除间隔后的尺寸
                int cellSize = (Math.min(viewWidth, viewHeight) - 2 * spacing) / 3;

                // The caller's list is kept by reference, and each bean's mRectF is overwritten.
                photos = beans;

                for (int i = 0; i < photos.size(); i++) {
                    NinePhotoBean photo = photos.get(i);
                    // Index 4 gives column 1 and row 1, so left = 90 + 14 = 104 in the example;
                    // beans after the ninth go on to a fourth row and beyond.
                    int column = i % 3;
                    int row = i / 3;
                    float left = column * cellSize + column * spacing;
                    float top = row * cellSize + row * spacing;
                    photo.mRectF = new RectF(left, top, left + cellSize, top + cellSize);
                }
                invalidate();
            }
        });
    }
}
