/*
 * Places a bitmap on a view as a sticker that can be moved, scaled and turned, and keeps its
 * matrix, image rectangle, padded frame and two corner handles in step. setImage or resetImage
 * must run first, because they build the matrix and every rectangle that the other methods then
 * change. Scale and rotation are stored as totals. Each change applies only the step from the old
 * total to the new one, about the centre of bounds. Handles follow the unturned frame, while the
 * box copies are also turned by the rotation, and draw turns the canvas about the frame centre
 * before painting.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import app.sticker.core.MixSticker;
import app.util.GeometryUtil;

/**
 * 贴图
 */
public class ImageSticker extends MixSticker {
    /**
     * Painted stretched into bounds; draw skips everything when this is null or recycled.
     */
    public Bitmap bitmap;
    /**
     * Receives every translate, scale and rotate step that bounds receives, but draw paints into
     * bounds and never reads it.
     */
    public Matrix matrix;
    /**
     * Kept by setImage so that resetImage can size a new bitmap against the same view.
     */
    public View view;

    public Paint paint = new Paint();

    public ImageSticker(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setRotation(float rot) {

        // postRotate adds to whatever matrix already holds, so only the difference from the stored
        // total is applied; going from 30 to 45 turns by 15.
        float delta = rot - rotation;

        matrix.postRotate(delta, bounds.centerX(), bounds.centerY());

        // The boxes are first turned back by the old angle to their unturned spots, then turned
        // forward by the new total once rotation is updated, so they end at 45 and not at 30 plus
        // 45.
        GeometryUtil.rotateRect(bottomRightBox, bounds.centerX(), bounds.centerY(), -rotation);
        GeometryUtil.rotateRect(topLeftBox, bounds.centerX(), bounds.centerY(), -rotation);

        rotation = rot;

        GeometryUtil.rotateRect(bottomRightBox, bounds.centerX(), bounds.centerY(), rotation);
        GeometryUtil.rotateRect(topLeftBox, bounds.centerX(), bounds.centerY(), rotation);
    }

    @Override
    public void setScale(float scale) {
        // Values outside minScale..maxScale are dropped and leave every rectangle as it was.
        if (scale < minScale || scale > maxScale) return;

        // The step from the current total: going from 1.5 to 3 gives 2, so matrix and bounds
        // double rather than triple.
        float ratio = scale / this.scale;

        Log.d("StickerItem", "ratio:" + ratio);

        matrix.postScale(ratio, ratio, bounds.centerX(), bounds.centerY());

        this.scale = scale;

        // bounds grows about its own centre, frame is rebuilt from it with the 25-unit margin, and
        // the handles and boxes are re-centred on the frame corners before the boxes are turned to
        // the current rotation.
        GeometryUtil.scaleRect(bounds, ratio);
        frame.set(bounds);
        inflateBounds();

        bottomRightHandle.offsetTo(frame.right - handleRect.width() / 2, frame.bottom - handleRect.width() / 2);
        topLeftHandle.offsetTo(frame.left - handleRect.width() / 2, frame.top - handleRect.width() / 2);

        bottomRightBox.offsetTo(frame.right - handleRect.width() / 2, frame.bottom - handleRect.width() / 2);
        topLeftBox.offsetTo(frame.left - handleRect.width() / 2, frame.top - handleRect.width() / 2);

        GeometryUtil.rotateRect(bottomRightBox, bounds.centerX(), bounds.centerY(), rotation);
        GeometryUtil.rotateRect(topLeftBox, bounds.centerX(), bounds.centerY(), rotation);
    }

    @Override
    public void transformByPoints(float cx, float cy, float x, float y) {
        // r is half the diagonal of bounds, the distance from centre to corner, and sf compares
        // the finger's distance to it; a 300x400 image has r 250, so a finger 500 from the centre
        // gives sf 2.
        float r = (float) Math.sqrt((bounds.width() * bounds.width() + bounds.height() * bounds.height()) / 4);
        float len2Center = (float) Math.sqrt(((x - bounds.centerX()) * (x - bounds.centerX()) + (y - bounds.centerY()) * (y - bounds.centerY())));
        float sf = len2Center / r; // 需缩放的比例
        double a = distance(cx, cy, bounds.centerX(), bounds.centerY());
        double b = distance(x, y, cx, cy);
        double c = distance(x, y, bounds.centerX(), bounds.centerY());
        // Law of cosines for the angle at the center between the press point and the current
        // point. acos gives NaN outside -1..1, so cosB is kept within it: rounding past 1 or -1
        // is clamped, and a point on the center (0/0) counts as no turn.
        double cosB = (a * a + c * c - b * b) / (2 * a * c);
        if (cosB > 1 || Double.isNaN(cosB)) {
            System.out.println(" sf:" + sf + " cosB:" + cosB);
            cosB = 1;
        } else if (cosB < -1) {
            cosB = -1;
        }
        // acos only gives the size of the turn, 0..180 degrees; the branches below pick its sign.
        float rotate = (float) (Math.acos(cosB) / Math.PI * 180); // 需要旋转的角度

        float offsetX1 = cx - bounds.centerX(); // 第一次按下的坐标距离中心点的坐标偏移量
        float offsetX2 = x - bounds.centerX(); // 手指滑动时，距离中心点的坐标偏移量
        float offsetY1 = cy - bounds.centerY();
        float offsetY2 = y - bounds.centerY();

        // 通过坐标偏移量算出旋转弧度的正负：
        if (offsetX1 == 0) {
            // The first two cases cover a press or current point on the vertical line through the
            // centre, where no slope offsetY/offsetX exists. For example, a press at (10,0) and a
            // current point at (0,10) from the centre fall here, with offsetX2 0, and keep a
            // positive 90.
            if ((offsetX2 > 0 && offsetY1 >= 0 && offsetY2 >= 0) ||
                    (offsetX2 < 0 && offsetY1 < 0 && offsetY2 < 0)) {
                rotate = -rotate;
            } else {
                rotate = rotate;
            }
        } else if (offsetX2 == 0) {
            if ((offsetX1 < 0 && offsetY1 >= 0 && offsetY2 >= 0) ||
                    (offsetX1 > 0 && offsetY1 < 0 && offsetY2 < 0)) {
                rotate = -rotate;
            } else {
                rotate = rotate;
            }
        } else if (offsetX1 != 0 && offsetX2 != 0 && offsetY1 / offsetX1 < offsetY2 / offsetX2) {
            if ((offsetX1 < 0 && offsetX2 > 0 && offsetY1 >= 0 && offsetY2 >= 0) ||
                    (offsetX2 < 0 && offsetX1 > 0 && offsetY1 < 0 && offsetY2 < 0)) {
                rotate = -rotate;
            } else {
                rotate = rotate;
            }
        } else {
            if ((offsetX2 < 0 && offsetX1 > 0 && offsetY1 >= 0 && offsetY2 >= 0) ||
                    (offsetX2 > 0 && offsetX1 < 0 && offsetY1 < 0 && offsetY2 < 0)) {
                rotate = rotate;
            } else {
                rotate = -rotate;
            }
        }

        // At an exact 0, scale is lifted to minScale and matrix and bounds are not resized. Past
        // maxScale, matrix and bounds are resized only up to maxScale.
        scale *= sf;
        boolean fixedRatio = false;
        if (scale == 0) {
            scale = minScale;
            fixedRatio = true;
        } else if (scale >= maxScale) {
            // sf is cut to the step that lands exactly on maxScale: with maxScale 4, an old scale
            // of 3 and sf 2, scale / sf is 3 and sf becomes 4/3.
            sf = maxScale / (scale / sf);
            scale = maxScale;
        }

        if (!fixedRatio) {
            matrix.postScale(sf, sf, bounds.centerX(), bounds.centerY());
            GeometryUtil.scaleRect(bounds, sf);
        }

        frame.set(bounds);
        inflateBounds();

        bottomRightHandle.offsetTo(frame.right - handleRect.width() / 2, frame.bottom - handleRect.width() / 2);
        topLeftHandle.offsetTo(frame.left - handleRect.width() / 2, frame.top - handleRect.width() / 2);

        bottomRightBox.offsetTo(frame.right - handleRect.width() / 2, frame.bottom - handleRect.width() / 2);
        topLeftBox.offsetTo(frame.left - handleRect.width() / 2, frame.top - handleRect.width() / 2);

        // The boxes were just placed at their unturned corner spots, so here they are turned by
        // the full new total, with no turn-back step as in setRotation.
        rotation += rotate;
        matrix.postRotate(rotate, bounds.centerX(), bounds.centerY());
        GeometryUtil.rotateRect(bottomRightBox, bounds.centerX(), bounds.centerY(), rotation);
        GeometryUtil.rotateRect(topLeftBox, bounds.centerX(), bounds.centerY(), rotation);

        // The listener receives the totals after both the scale and the turn are applied.
        if (transformListener != null) {
            transformListener.updateSliders(scale, rotation);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // The matrix and all six rectangles move by the same amount so that they stay aligned.
        matrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
        frame.offset(dx, dy);
        topLeftHandle.offset(dx, dy);
        bottomRightHandle.offset(dx, dy);
        bottomRightBox.offset(dx, dy);
        topLeftBox.offset(dx, dy);
    }

    /**
     * save and restore pair up even when nothing is drawn. Frame is bounds grown evenly on every
     * side, so turning about the frame centre also turns the image about its own centre.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.rotate(rotation, frame.centerX(), frame.centerY());
            canvas.drawBitmap(bitmap, null, bounds, null);

            // The handles are drawn unturned inside the turned canvas, so they appear at the
            // turned corners of the frame.
            if (showControls) {
                canvas.drawRoundRect(frame, 10, 10, borderPaint);
                /* 左上角删除按钮 */
                canvas.drawBitmap(deleteIcon, handleRect, topLeftHandle, null);
                /* 右下角旋转按钮 */
                canvas.drawBitmap(rotateIcon, handleRect, bottomRightHandle, null);
            }
        }
        canvas.restore();
    }

    /**
     * The view must already be laid out, because its size sets the placement: the width is at most
     * half the view width, the height keeps the aspect ratio, and the image is centred. A
     * 2000x1000 bitmap on a 1080x1920 view gives w 540, h 270 at (270, 825).
     */
    public void setImage(Bitmap bitmap, View view) {
        this.view = view;
        this.bitmap = bitmap;
        int w = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        int h = (w * bitmap.getHeight()) / bitmap.getWidth();
        int x = (view.getWidth() >> 1) - (w >> 1);
        int y = (view.getHeight() >> 1) - (h >> 1);
        bounds = new RectF(x, y, x + w, y + h);
        matrix = new Matrix();
        // Moves to the top-left corner first, then scales about that corner, so the matrix maps
        // the bitmap onto bounds.
        matrix.postTranslate(bounds.left, bounds.top);
        float scaleX = (float) w / bitmap.getWidth();
        float scaleY = (float) h / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY, bounds.left, bounds.top);

        showControls = true;

        frame = new RectF(bounds);
        inflateBounds();
        // Handles are 60-unit squares centred on the frame corners, and the boxes start as
        // unturned copies of them.
        topLeftHandle = new RectF(frame.left - 30, frame.top - 30, frame.left + 30, frame.top + 30);
        bottomRightHandle = new RectF(frame.right - 30, frame.bottom - 30, frame.right + 30, frame.bottom + 30);
        bottomRightBox = new RectF(bottomRightHandle);
        topLeftBox = new RectF(topLeftHandle);
    }

    public final float distance(float x1, float y1, float x2, float y2) {
        float a = x1 - x2;
        float b = y1 - y2;
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * Uses the same placement as setImage with the stored view, so setImage must have run first.
     * Scale and rotation are reset first so the totals match the fresh, unturned rectangles.
     */
    public void resetImage(Bitmap bitmap) {
        this.scale = 1;
        this.rotation = 0;

        int w = Math.min(bitmap.getWidth(), view.getWidth() >> 1);
        int h = (w * bitmap.getHeight()) / bitmap.getWidth();
        int x = (view.getWidth() >> 1) - (w >> 1);
        int y = (view.getHeight() >> 1) - (h >> 1);
        bounds = new RectF(x, y, x + w, y + h);
        matrix = new Matrix();
        matrix.postTranslate(bounds.left, bounds.top);
        float scaleX = (float) w / bitmap.getWidth();
        float scaleY = (float) h / bitmap.getHeight();
        matrix.postScale(scaleX, scaleY, bounds.left, bounds.top);

        showControls = true;

        frame = new RectF(bounds);
        inflateBounds();
        topLeftHandle = new RectF(frame.left - 30, frame.top - 30, frame.left + 30, frame.top + 30);
        bottomRightHandle = new RectF(frame.right - 30, frame.bottom - 30, frame.right + 30, frame.bottom + 30);
        bottomRightBox = new RectF(bottomRightHandle);
        topLeftBox = new RectF(topLeftHandle);

        this.bitmap = bitmap;
    }

    /**
     * Grows frame by 25 on each side. Callers copy bounds into frame just before this call,
     * because a second call would grow it again.
     */
    public final void inflateBounds() {
        frame.left -= 25;
        frame.right += 25;
        frame.top -= 25;
        frame.bottom += 25;
    }
}
