/*
 * Stacks two pieces above and below a horizontal divider at half the view height and lets the user
 * crop each one by dragging. init lays both pieces out on a background thread, then renders and
 * sets loaded on the main thread, and draw paints nothing until then. A drag that starts above the
 * middle moves the top piece's top edge; one that starts below moves the bottom piece's bottom
 * edge. Each move updates the piece's show rect, source image rect and stored offsets together,
 * then asks the renderer to redraw.
 */
package app.puzzle.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.melladex.puzzle.bean.PuzzleBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PuzzleHorizontalLine extends BasePuzzleLine {

    public PuzzleHorizontalLine(Context context, int viewWidth, int viewHeight, PuzzleBean fb, PuzzleBean sb) {
        super(context, viewWidth, viewHeight, fb, sb);
        dividerPos = viewHeight / 2;
    }

    /**
     * Drags the top piece. Its top edge follows the finger and its bottom stays on the divider. An
     * out-of-range step is shortened to the bound it crosses (0 or original height minus
     * topOffset), so the rects, bottomOffset and bottomPosition stay in step.
     */
    public final void moveFirstPiece(float lastY, float touchY) {
        if (firstBean == null) return;
        if (firstBean.isBigPicture()) return;

        // Incremental movement since the last event, positive when dragging down. Example:
        // bottomOffset 200, topOffset 100, original height 1000; a 300-pixel move up gives -300,
        // the second check shortens it to -200, so bottomOffset ends at 0 and bottomPosition at 1.
        float changeY = touchY - lastY;

        RectF showRect = firstBean.getShowRect();
        Rect imageRect = firstBean.getImageRect();
        RectF oriShowRect = firstBean.getOriginalShowRect();
        Rect oriImageRect = firstBean.getOriginalImageRect();

        // 裁剪量超过可显示高度
        if (firstBean.getBottomOffset() + changeY > oriShowRect.height() - firstBean.getTopOffset()) {
            changeY = oriShowRect.height() - firstBean.getTopOffset() - firstBean.getBottomOffset();
        }
        // 裁剪量不能为负
        if (firstBean.getBottomOffset() + changeY < 0) {
            changeY = -firstBean.getBottomOffset();
        }


        // 显示范围
        showRect.top += changeY;
        // Re-pinning the bottom to the divider keeps the piece touching the line whatever the
        // step.
        showRect.bottom = dividerPos;

        // 裁剪区域，按照当前显示区域占原始显示区域的比例来计算
        float imgBottom = showRect.height() + firstBean.getTopOffset();
        // The source bottom is the same fraction of the original image height as shown height plus
        // cropped top is of the original show height; 700 of 1000 on a 2000-high image gives 1400
        // past oriImageRect.top.
        float percent = imgBottom / oriShowRect.height();
        int bottom = (int) (oriImageRect.top + oriImageRect.height() * percent);
        imageRect.bottom = bottom;


        // 下偏移
        // 向下移动，正偏移，向上移动，负偏移
        firstBean.setBottomOffset(firstBean.getBottomOffset() + changeY);
        // bottomPosition is the fraction that layoutPiece reads when it builds the crop of an
        // unclipped piece.
        firstBean.setBottomPosition(1 - firstBean.getBottomOffset() * 1f / oriShowRect.height());

        renderer.render();
    }

    public final void moveSecondPiece(float lastY, float touchY) {
        if (secondBean == null) return;
        if (secondBean.isBigPicture()) return;

        // Sign is reversed relative to the top piece: moving the finger up gives a positive
        // change, which grows topOffset.
        float changeY = lastY - touchY;

        RectF showRect = secondBean.getShowRect();
        Rect imageRect = secondBean.getImageRect();
        RectF oriShowRect = secondBean.getOriginalShowRect();
        Rect oriImageRect = secondBean.getOriginalImageRect();

        // 裁剪量不能为负
        if (secondBean.getTopOffset() + changeY < 0) {
            return;
        }

        // 裁剪量超过可显示高度
        if (Math.abs(secondBean.getTopOffset() + changeY) > oriShowRect.height() - secondBean.getBottomOffset()) {
            return;
        }

        // 显示范围
        showRect.top = viewHeight / 2;
        showRect.bottom -= changeY;

        // 上偏移
        // 向上移动，正偏移，向下移动，负偏移
        secondBean.setTopOffset(secondBean.getTopOffset() + changeY);
        // topPosition is the cropped fraction of the original show height, e.g. 100 of 1000 gives
        // 0.1.
        secondBean.setTopPosition(secondBean.getTopOffset() * 1f / oriShowRect.height());

        // 裁剪区域上侧，准备裁剪新图片上侧
        // 计算旧图片偏移了多少，相对于原始的位置
        float imgTop = secondBean.getTopOffset();
        float percent = imgTop / oriShowRect.height();
        // 使用原图的高乘以百分比，进行试算
        int top = (int) (oriImageRect.top + percent * oriImageRect.height());
        // Example: topOffset 100 on a 1000-high show rect and a 2000-high image gives percent 0.1
        // and a top 200 past oriImageRect.top.
        imageRect.top = top;

        renderer.render();
    }


    @Override
    public void clear() {
        // Moves and layout check the beans for null and return, and draw then paints only the
        // divider.
        firstBean = null;
        secondBean = null;
        renderer.render();
    }


    @Override
    public void init() {
        // draw skips everything until loaded is set, which happens on the main thread only after
        // both layoutPiece calls have finished on the io thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                layoutPiece(firstBean, 0);
                layoutPiece(secondBean, 1);

                e.onNext(0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object value) throws Exception {
                        // 渲染
                        renderer.render();
                        loaded = true;
                    }
                });
    }

    /**
     * Type 0 places the piece above the divider, any other value below it. Original rects are
     * built once and reused, the crop from topPosition and bottomPosition is applied only while
     * isCliped is false, and the final shift onto the divider runs on every call.
     */
    public void layoutPiece(PuzzleBean bean, int type) {
        if (bean == null) return;
        if (bean.isBigPicture()) return;

        // 显示范围
        // 有一个裁剪的概念
        RectF originalShowRect = bean.getOriginalShowRect();
        if (originalShowRect == null) {
            int bw = bean.getBitmapWidth();
            int bh = bean.getBitmapHeight();
            // hw scales bitmap width to view width; a 1000x2000 bitmap in a 500-wide view gives hw
            // 2 and an original show rect 500 by 1000.
            float hw = bw * 1f / viewWidth;
            // 按视图宽度等比计算显示高度
            originalShowRect = new RectF();
            int top = 0;
            originalShowRect.set(0, top, viewWidth, (int) (bh / hw) + top);
            bean.setOriginalShowRect(originalShowRect);
        }

        Rect originalImageRect = bean.getOriginalImageRect();
        if (originalImageRect == null) {
            Bitmap bmp = bean.getBitmap();
            originalImageRect = new Rect();
            // Uses the bitmap's own size, so getBitmap has to return a bitmap the first time the
            // piece is laid out.
            originalImageRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            bean.setOriginalImageRect(originalImageRect);
        }

        RectF showRect = bean.getShowRect();
        Rect imageRect = bean.getImageRect();

        // 执行一次裁剪
        if (!bean.isCliped()) {
            bean.setCliped(true);
            float top = bean.getTopPosition();
            float bottom = bean.getBottomPosition();

            // Example: topPosition 0.1 and bottomPosition 0.8 on the 500x1000 rect give a show
            // rect from 100 to 800, an image rect from 200 to 1600 of a 2000-high bitmap,
            // topOffset 100 and bottomOffset 200.
            showRect = new RectF(
                    originalShowRect.left,
                    originalShowRect.height() * top,
                    originalShowRect.right,
                    originalShowRect.height() * bottom);

            bean.setShowRect(showRect);

            imageRect = new Rect(
                    originalImageRect.left,
                    (int) (originalImageRect.height() * top),
                    originalImageRect.right,
                    (int) (originalImageRect.height() * bottom)
            );

            bean.setImageRect(imageRect);
            bean.setTopOffset(originalShowRect.height() * top);
            bean.setBottomOffset(originalShowRect.height() * (1 - bottom));
        }

        // 执行平移
        if (type == 0) {
            // Top piece: each rect is shifted by its own distance so its bottom lands on the
            // divider; with dividerPos 400 a show rect from 100 to 800 moves to -300 to 400.
            originalShowRect.offset(0, dividerPos - originalShowRect.bottom);
            showRect.offset(0, dividerPos - showRect.bottom);
        } else {
            // Bottom piece: each rect is shifted so its top lands on the divider.
            originalShowRect.offset(0, dividerPos - originalShowRect.top);
            showRect.offset(0, dividerPos - showRect.top);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                // 上一个点和当前点的坐标比较，差值
                // 按落点在中线哪一侧决定移动哪张图片
                if (downY > viewHeight / 2) {
                    moveSecondPiece(lastTouchY, y);

                } else {
                    moveFirstPiece(lastTouchY, y);
                }

                // Saving the position after each move makes the next delta incremental rather than
                // measured from the down point.
                lastTouchX = x;
                lastTouchY = y;


                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returns true for every action, including up and cancel, which do nothing.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {

        if (!loaded) {
            return;
        }

        // Big-picture pieces are skipped here as in layout and moves, and recycled bitmaps are
        // skipped too; the image rect picks the crop, which is scaled into the show rect.
        if (firstBean != null && !firstBean.isBigPicture()) {

            Bitmap bmp = firstBean.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, firstBean.getImageRect(), firstBean.getShowRect(), bitmapPaint);
            }
        }

        if (secondBean != null && !secondBean.isBigPicture()) {
            Bitmap bmp = secondBean.getBitmap();

            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, secondBean.getImageRect(), secondBean.getShowRect(), bitmapPaint);
            }
        }

        // Drawn last so the divider appears on top of both pieces.
        canvas.drawLine(0, dividerPos, viewWidth, dividerPos, linePaint);
    }

}
