/*
 * Places two pieces side by side at a vertical divider at half the view width and lets the user
 * crop each by dragging horizontally. Every piece is shown at the same height, cellSize, centred
 * vertically, with its width taken from the bitmap's aspect ratio. init lays out on an io thread,
 * then renders and sets loaded on the main thread; draw paints nothing before that. A drag that
 * starts left of the middle moves the left piece's left edge, otherwise the right piece's right
 * edge, updating show rect, image rect and offsets before rendering.
 */
package app.puzzle.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.melladex.puzzle.bean.PuzzleBean;

import app.image.ScreenUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PuzzleVerticalLine extends BasePuzzleLine {

    /**
     * Fixed display height of every piece, from ScreenUtil.dp2px of 303.
     */
    public int cellSize;

    public PuzzleVerticalLine(Context context, int viewWidth, int viewHeight, PuzzleBean fb, PuzzleBean sb) {
        super(context, viewWidth, viewHeight, fb, sb);
        cellSize = ScreenUtil.dp2px(context, 303);
        dividerPos = this.viewWidth / 2;
    }

    public final void moveFirstPiece(float lastX, float touchX) {
        if (firstBean == null) return;
        if (firstBean.isBigPicture()) return;

        // Positive when the finger moves right. Steps that would push rightOffset below 0 or past
        // the original width minus leftOffset are dropped, not shortened, so the edge stays put.
        float changeX = touchX - lastX;

        RectF showRect = firstBean.getShowRect();
        Rect imageRect = firstBean.getImageRect();
        RectF oriShowRect = firstBean.getOriginalShowRect();
        Rect oriImageRect = firstBean.getOriginalImageRect();

        // 裁剪量超过可显示宽度
        if (firstBean.getRightOffset() + changeX > oriShowRect.width() - firstBean.getLeftOffset()) {
            return;
        }
        // 裁剪量不能为负
        if (firstBean.getRightOffset() + changeX < 0) {
            return;
        }


        // 显示范围
        showRect.left += changeX;
        // Right edge stays pinned to the divider while the left edge follows the finger.
        showRect.right = dividerPos;

        // 裁剪区域，按照当前显示区域占原始显示区域的比例来计算
        float imgRight = showRect.width() + firstBean.getLeftOffset();
        float percent = imgRight / oriShowRect.width();
        int right = (int) (oriImageRect.left + oriImageRect.width() * percent);
        // Example: original show width 450, leftOffset 0, shown width 400 and image width 1000
        // give percent about 0.889 and right 888 past oriImageRect.left.
        imageRect.right = right;


        // 右偏移
        // 向右移动，正偏移，向左移动，负偏移
        firstBean.setRightOffset(firstBean.getRightOffset() + changeX);

        renderer.render();
    }

    public final void moveSecondPiece(float lastX, float touchX) {
        if (secondBean == null) return;
        if (secondBean.isBigPicture()) return;

        // Positive when the finger moves left, which grows leftOffset; the two checks below drop
        // steps that leave leftOffset outside 0 to the width minus rightOffset.
        float changeX = lastX - touchX;

        RectF showRect = secondBean.getShowRect();
        Rect imageRect = secondBean.getImageRect();
        RectF oriShowRect = secondBean.getOriginalShowRect();
        Rect oriImageRect = secondBean.getOriginalImageRect();

        // 裁剪量不能为负
        if (secondBean.getLeftOffset() + changeX < 0) {
            return;
        }
        // 裁剪量超过可显示宽度
        if (Math.abs(secondBean.getLeftOffset() + changeX) > oriShowRect.width() - secondBean.getRightOffset()) {
            return;
        }

        // 显示范围
        showRect.left = viewWidth / 2;
        showRect.right -= changeX;

        // 左偏移
        // 向左移动，正偏移，向右移动，负偏移
        secondBean.setLeftOffset(secondBean.getLeftOffset() + changeX);
        // 裁剪区域左侧，准备裁剪新图片左侧
        // 计算旧图片偏移了多少，相对于原始的位置
        float imgLeft = secondBean.getLeftOffset();
        float percent = imgLeft / oriShowRect.height();
        // 使用原图的高乘以百分比，进行试算
        int left = (int) (oriImageRect.left + percent * oriImageRect.height());
        imageRect.left = left;

        renderer.render();
    }


    @Override
    public void clear() {
        // Moves and layout return at once on the null beans, and draw then paints only the
        // divider.
        firstBean = null;
        secondBean = null;
        renderer.render();
    }

    @Override
    public void init() {
        // draw paints nothing until loaded is true, which is set on the main thread after both
        // pieces are laid out on the io thread.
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
     * The first call for an unclipped piece builds fresh rects beside the middle; later calls only
     * re-align the existing rects to dividerPos, type 0 by the right edge and any other type by
     * the left edge.
     */
    public void layoutPiece(PuzzleBean bean, int type) {
        if (bean == null) return;
        if (bean.isBigPicture()) return;

        if (!bean.isCliped()) {
            bean.setCliped(true);
            // 显示范围
            Bitmap bmp = bean.getBitmap();
            // Example: cellSize 900 and a 1000x2000 bitmap give hw 0.5 and width 450; with
            // viewHeight 1500 the top is 300, and a type 0 piece then ends at viewWidth / 2.
            float hw = bean.getBitmapWidth() * 1f / bean.getBitmapHeight();
            // 图片尺寸不变，宽度估算一下就够了
            int width = (int) ((cellSize) * hw);
            // 计算一下显示区域
            RectF showRect = new RectF();
            int top = (viewHeight - cellSize) / 2;
            showRect.set(0, top, width, top + cellSize);
            if (type == 0) {
                // 第一张图片
                showRect.offset(viewWidth / 2 - showRect.width(), 0);
            } else {
                // 第二张图片
                showRect.offset(viewWidth / 2, 0);
            }

            Rect imageRect = new Rect();
            // With no bitmap the image rect stays empty; draw checks the bitmap before painting.
            if (bmp != null) {
                imageRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            }

            // The originals are copies, so later edits to showRect and imageRect in the move
            // methods leave them unchanged.
            Rect originalImageRect = new Rect(imageRect);
            RectF originalShowRect = new RectF(showRect);

            bean.setImageRect(imageRect);
            bean.setShowRect(showRect);
            bean.setOriginalShowRect(originalShowRect);
            bean.setOriginalImageRect(originalImageRect);
        } else {
            RectF originalShowRect = bean.getOriginalShowRect();
            Rect originalImageRect = bean.getOriginalImageRect();
            RectF showRect = bean.getShowRect();
            Rect imageRect = bean.getImageRect();
            if (type == 0) {
                originalShowRect.offset(dividerPos - originalShowRect.right, 0);
                showRect.offset(dividerPos - showRect.right, 0);
            } else {
                originalShowRect.offset(dividerPos - originalShowRect.left, 0);
                showRect.offset(dividerPos - showRect.left, 0);
            }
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
                if (downX > viewWidth / 2) {
                    moveSecondPiece(lastTouchX, x);

                } else {
                    moveFirstPiece(lastTouchX, x);
                }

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

        // Big-picture pieces and recycled bitmaps are skipped; each image rect is drawn scaled
        // into its show rect.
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

        // Drawn last so the line sits above both pieces.
        canvas.drawLine(dividerPos, 0, dividerPos, viewHeight, linePaint);
    }

}
