/*
 * Animates two guide arrows sliding toward the centre of the view, as a top/bottom pair or a
 * left/right pair depending on mode. The constructor decodes all four bitmaps, and onMeasure
 * records the size. onDraw builds each needed rect once from that size and offset, then draws the
 * pair. startAnimation posts an animator that moves those rects every frame and invalidates, and
 * it turns drawing off near the end of the run. releaseResources clears the rects and recycles the
 * bitmaps.
 */
package com.melladex.puzzle.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.ScreenUtil;

import com.melladex.puzzle.R;

public class GuideView extends View {

    public Context context;

    /**
     * 上下左右四张图片
     */
    public Bitmap topBitmap;
    public Bitmap bottomBitmap;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;

    /**
     * 四张图片绘制的位置
     */
    public RectF topRect;
    public RectF bottomRect;
    public RectF leftRect;
    public RectF rightRect;

    /**
     * View 宽高
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * 偏移量
     */
    public int offset = 0;

    /**
     * Anti-aliased paint created in initResources and shared by all four bitmap draws.
     */
    public Paint paint;

    /**
     * 0、2 上下移动
     * 其他 左右移动
     */
    public int mode;

    /**
     * 绘制开关
     */
    public boolean drawEnabled = true;

    /**
     * Read on every draw and animation frame; it does not invalidate, so a change shows on the
     * next redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Modes 0 and 2 draw the vertical pair; any other value draws the horizontal pair.
        if (mode == 0 || mode == 2) {
            // Rects are built once on first draw and then only moved by the animator; they are
            // rebuilt only after releaseResources nulls them.
            if (topRect == null) {
                computeTopRect();
            }
            if (bottomRect == null) {
                computeBottomRect();
            }
            if (topBitmap != null && drawEnabled) {
                canvas.drawBitmap(topBitmap, null, topRect, paint);
            }
            if (bottomBitmap != null && drawEnabled) {
                canvas.drawBitmap(bottomBitmap, null, bottomRect, paint);
            }
        } else {
            if (leftRect == null) {
                computeLeftRect();
            }
            if (rightRect == null) {
                computeRightRect();
            }
            if (rightBitmap != null && drawEnabled) {
                canvas.drawBitmap(rightBitmap, null, rightRect, paint);
            }
            if (leftBitmap != null && drawEnabled) {
                canvas.drawBitmap(leftBitmap, null, leftRect, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for rect calculations; rects that already exist are not rebuilt when the size
        // changes.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Nulls the rects so the next draw rebuilds them, and recycles each bitmap not already
     * recycled; the bitmap fields keep their references.
     */
    public void releaseResources() {
        topRect = null;
        bottomRect = null;
        leftRect = null;
        rightRect = null;

        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            bottomBitmap.recycle();
        }
        if (topBitmap != null && !topBitmap.isRecycled()) {
            topBitmap.recycle();
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
        }
    }

    public void startAnimation() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawEnabled = true;
                // The travel distance is 50 dp in pixels, and the animator runs value from 0 up to
                // it.
                offset =  ScreenUtil.dpToPx(context, 50);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, offset);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 实时获取动画进度，更新
                        float value = (float) animation.getAnimatedValue();

                        if (mode == 0 || mode == 2) {
                            // Frames that arrive before the first onDraw find null rects and
                            // change nothing.
                            if (topRect == null || bottomRect == null) {
                                return;
                            }
                            // 上下移动
                            topRect.top = viewHeight / 2 - topBitmap.getHeight() - offset + value;
                            topRect.bottom = topRect.top + topBitmap.getHeight();

                            // Mirror of the top image: bottom = 680 - value in the same example,
                            // so at the end the top edge reaches the centre.
                            bottomRect.bottom = viewHeight / 2 + bottomBitmap.getHeight() + offset - value;
                            bottomRect.top = bottomRect.bottom - bottomBitmap.getHeight();
                        } else {
                            if (leftRect == null || rightRect == null) {
                                return;
                            }
                            // Same motion along x: the left image's right edge moves from centre
                            // minus offset to the centre.
                            leftRect.left = viewWidth / 2 - leftBitmap.getWidth() - offset + value;
                            leftRect.right = leftRect.left + leftBitmap.getWidth();

                            rightRect.right = viewWidth / 2 + rightBitmap.getWidth() + offset - value;
                            rightRect.left = rightRect.right - bottomBitmap.getWidth();
                        }
                        long playTime = animation.getCurrentPlayTime();
                        Log.d("GuideView", "currentPlayTime:" + playTime);
                        // 动画重复 10 次接近结束时，停止绘制
                        if (playTime > (1300 * 10 - 100)) {
                            drawEnabled = false;
                        }
                        invalidate();
                    }
                });
                // A repeat count of 10 means 11 plays in total, each restarting from value 0.
                valueAnimator.setRepeatCount(10);
                valueAnimator.setDuration(1300);
                valueAnimator.start();
            }
        };
        post(runnable);
    }

    /**
     * Called from the constructor so the bitmaps exist before the first draw; final stops
     * subclasses from overriding a method the constructor calls.
     */
    public final void initResources(Context context) {
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);

        topBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guide_top);
        bottomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guide_bottom);
        leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guide_left);
        rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guide_right);

    }

    /**
     * Centred horizontally, with the bottom edge offset pixels above the vertical centre; for
     * example, width 600 and bitmap width 80 give left 260.
     */
    public final void computeTopRect() {
        int left = (viewWidth - topBitmap.getWidth()) / 2;
        int top = viewHeight / 2 - topBitmap.getHeight() - offset;
        int right = left + topBitmap.getWidth();
        int bottom = top + topBitmap.getHeight();
        topRect = new RectF(left, top, right, bottom);
    }

    /**
     * Centred horizontally, with the top edge one bitmap height plus offset below the vertical
     * centre.
     */
    public final void computeBottomRect() {
        int left = (viewWidth - bottomBitmap.getWidth()) / 2;
        int top = viewHeight / 2 + bottomBitmap.getHeight() + offset;
        int right = left + bottomBitmap.getWidth();
        int bottom = top + bottomBitmap.getHeight();
        bottomRect = new RectF(left, top, right, bottom);
    }

    public final void computeLeftRect() {
        int left = viewWidth / 2 - leftBitmap.getWidth() - offset;
        int top = (viewHeight - leftBitmap.getHeight()) / 2;
        int right = left + leftBitmap.getWidth();
        int bottom = top + leftBitmap.getHeight();
        leftRect = new RectF(left, top, right, bottom);
    }

    /**
     * The left edge sits offset pixels right of the horizontal centre, vertically centred.
     */
    public final void computeRightRect() {
        int left = viewWidth / 2 + offset;
        int top = (viewHeight - rightBitmap.getHeight()) / 2;
        int right = left + rightBitmap.getWidth();
        int bottom = top + rightBitmap.getHeight();
        rightRect = new RectF(left, top, right, bottom);
    }
}
