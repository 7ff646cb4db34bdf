/*
 * Draws a template onto a Canvas: the background image fitted and centred in the draw area, plus
 * each slot's sticker bitmap and mask at its scaled position and rotation. draw records the area
 * size, computes the fit rectangle and the scale, then paints the background and slots in an order
 * chosen by the template's mode. renderBitmap runs the same path into a new bitmap of the
 * template's own size. renderRect, offsetX/offsetY, scale and each slot's touch rectangle are
 * computed once, on first use, and kept if the draw size later changes.
 */
package app.template.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.ReservedBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;

import java.util.List;

public class TemplateRenderer {

    public TemplatePuzzleBean template;
    public Paint paint;
    /**
     * Top-left of renderRect; added to every slot position so slots move with the letterboxed
     * background.
     */
    public float offsetX,offsetY;
    public RectF renderRect;
    public boolean stickersVisible = true;
    /**
     * -1 means not yet computed; computeScale fills it once.
     */
    public float scale = -1;
    /**
     * The area drawn into: the canvas, or the view's own size when a view draws (a software canvas
     * spans the whole window).
     */
    public int drawWidth, drawHeight;

    public TemplateRenderer(Context context, TemplatePuzzleBean templateBean) {
        this.template = templateBean;
        initPaint();
    }

    /**
     * Aspect-fits the background bitmap into drawWidth × drawHeight and centres it. For example, a
     * 1000×500 image in a 1080×1920 area has ratio 2 > 0.5625, so the width stays 1080, the height
     * becomes 540 and offsetY = (1920 − 540) / 2 = 690. Later calls return at once.
     */
    public final void fitBitmapRect(TemplatePuzzleBean templatePuzzleBean,Canvas canvas){
        if (renderRect != null) {
            return;
        }
        Bitmap bitmap = templatePuzzleBean.getImageLocalBitmap();
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        int displayWidth = drawWidth;
        int displayHeight = drawHeight;
        float ratioDisplay = displayWidth * 1.0f / displayHeight;
        float newWidth = displayWidth;
        float newHeight = displayHeight;
        if (ratio > ratioDisplay) {
            newHeight = newWidth / ratio;
        } else if (ratio < ratioDisplay) {
            newWidth = newHeight * ratio;
        }
        offsetX = (displayWidth - newWidth) / 2;
        offsetY = (displayHeight - newHeight) / 2;
        renderRect = new RectF(offsetX,offsetY,offsetX + newWidth,offsetY + newHeight);
    }

    public final Bitmap createBlankBitmap(TemplatePuzzleBean templatePuzzleBean) {
        // RGB_565 has no alpha channel, so the rendered image is opaque; its size is the
        // template's own width and height.
        return Bitmap.createBitmap(templatePuzzleBean.getWidth(), templatePuzzleBean.getHeight(), Bitmap.Config.RGB_565);
    }


    public void draw(Canvas canvas) {
        draw(canvas, canvas.getWidth(), canvas.getHeight());
    }

    public void draw(Canvas canvas, int width, int height) {
        drawWidth = width;
        drawHeight = height;
        fitBitmapRect(template, canvas);
        // Normal mode paints the background first with slots on top; otherwise slots go first and
        // the background covers them except where it is transparent.
        if(isNormalMode(template)){
            drawBackground(template,canvas);
            drawStickers(template, canvas);
        }else{
            drawStickers(template, canvas);
            drawBackground(template,canvas);
        }
        canvas.save();
    }
    public final void drawBackground(TemplatePuzzleBean puzzleBean, Canvas canvas) {
        if (renderRect == null) {
            return;
        }
        Bitmap backgroundBitmap = puzzleBean.getImageLocalBitmap();
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(backgroundBitmap, null, renderRect, null);
    }
    /**
     * The scale is settled before the loop so that every slot uses the same value.
     */
    public final void drawStickers(TemplatePuzzleBean templatePuzzleBean, Canvas canvas) {
        List<ImageInfo> stickers = templatePuzzleBean.getImageInfos();
        computeScale(templatePuzzleBean, canvas);
        for (int i = 0; i < stickers.size(); i++) {
            ImageInfo stickerInfo = stickers.get(i);
            drawSticker(scale, stickerInfo, canvas);
        }
        canvas.save();
    }

    /**
     * A fit rectangle and scale cached by an earlier draw into a view are reused here rather than
     * recomputed for the bitmap's size.
     */
    public Bitmap renderBitmap(){
        Bitmap bitmap = createBlankBitmap(template);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    /**
     * Maps template coordinates to draw-area pixels along the axis that limits the fit. For
     * example, a 1000×2000 template in 1080×1920 has ratio 0.5 < 0.5625, so scale = 1920 / 2000 =
     * 0.96. Equal ratios take the width branch, which gives the same value either way.
     */
    public final void computeScale(final TemplatePuzzleBean backgroundBean, final Canvas canvas) {
        if (scale != -1) {
            return;
        }
        float viewRatio = drawWidth * 1.0f / drawHeight;
        float ratio = backgroundBean.getWidth() * 1.0f / backgroundBean.getHeight();
        if (ratio > viewRatio) {
            scale = drawWidth * 1.0f / backgroundBean.getWidth();
        } else if (ratio < viewRatio) {
            scale = drawHeight * 1.0f / backgroundBean.getHeight();
        } else {
            scale = drawWidth * 1.0f / backgroundBean.getWidth();
        }
    }

    /**
     * Aspect-fits the sticker bitmap inside the slot box and centres it on (centerX, centerY); a
     * square bitmap in a 200×100 box becomes 100×100. The slot must already have a sticker bitmap.
     */
    public final void fitStickerRect(final ImageInfo stickerInfo, final int centerX, final int centerY, final float newWidth, final float newHeight) {
        if (stickerInfo.getStickerRect() == null) {
            stickerInfo.setStickerRect(new RectF());
        }
        RectF rectF = stickerInfo.getStickerRect();
        Bitmap bitmap = stickerInfo.getStickerBitmap();
        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float ratioRect = 1.0f * newWidth / newHeight;
        float realWidth = newWidth;
        float realHeight = newHeight;
        if (ratio < ratioRect) {
            realWidth = newHeight * ratio;
        } else if (ratio > ratioRect) {
            realHeight = newWidth / ratio;
        } else {
            realWidth = newWidth;
            realHeight = newHeight;
        }
        float left = centerX - realWidth / 2;
        float top = centerY - realHeight / 2;
        float right = left + realWidth;
        float bottom = top + realHeight;
        rectF.set(left, top, right, bottom);
    }

    /**
     * Slots with no sticker path get their bitmap aspect-fitted; slots with a sticker path fill
     * the whole slot box plus a margin.
     */
    public final void layoutSticker(final float scale, final ImageInfo stickerInfo, final int centerX, final int centerY, final int rotate) {
        float newWidth = stickerInfo.getWidth() * scale;
        float newHeight = stickerInfo.getHeight() * scale;
        if (TextUtils.isEmpty(stickerInfo.getStickerPath())) {
            fitStickerRect(stickerInfo, centerX, centerY, newWidth, newHeight);
        } else {
            setStickerRectWithMargin(stickerInfo, centerX, centerY, newWidth, newHeight);
        }

        computeTouchRect(stickerInfo, centerX, centerY, newWidth, newHeight, rotate);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }


    public final void setStickerRectWithMargin(final ImageInfo stickerInfo, final int centerX, final int centerY, final float newWidth, final float newHeight) {
        if (stickerInfo.getStickerRect() == null) {
            stickerInfo.setStickerRect(new RectF());
        }
        RectF rectF = stickerInfo.getStickerRect();
        float left = centerX - newWidth / 2;
        float top = centerY - newHeight / 2;
        float right = left + newWidth;
        float bottom = top + newHeight;
        // Grows the box by 1 pixel on each side, so a 200×100 box becomes 202×102.
        int margin = 1;
        rectF.set(left - margin, top - margin, right + margin, bottom + margin);
    }

    /**
     * Stores the slot's box rotated by −rotate about its centre; mapRect returns the axis-aligned
     * bounds of the rotated box. It is computed once per slot, from the layout of the first draw.
     */
    public final void computeTouchRect(final ImageInfo stickerInfo, final int centerX, final int centerY, final float newWidth, final float newHeight, final int rotate) {
        if (stickerInfo.getTouchRect() != null) {
            return;
        }
        float left = centerX - newWidth / 2;
        float top = centerY - newHeight / 2;
        Matrix matrix = new Matrix();
        matrix.postRotate(-rotate, centerX, centerY);
        RectF touchRect = new RectF(left, top, left + newWidth, top + newHeight);
        matrix.mapRect(touchRect);
        stickerInfo.setTouchRect(touchRect);
    }


    /**
     * Templates without reserved data count as normal mode.
     */
    public boolean isNormalMode(TemplatePuzzleBean templatePuzzleBean){
        ReservedBean reservedBean = templatePuzzleBean.getReservedBean();
        if(reservedBean == null){
            return true;
        }
        return reservedBean.isNormalMode();
    }

    /**
     * Each slot is drawn into its own layer the size of the draw area and rotated about the slot
     * centre; restoreToCount then undoes both the layer and the rotation.
     */
    public final void drawSticker(final float scale, final ImageInfo stickerInfo, final Canvas canvas) {
        // A slot whose image was chosen or cropped since the last draw (needRefresh) is decoded again.
        stickerInfo.refreshSticker();
        // The slot's left/top are used as its centre in template coordinates, scaled and shifted
        // by the background offset; left 500 at scale 0.96 with offsetX 0 gives centerX 480.
        final int centerX = (int) (offsetX + stickerInfo.getLeft() * scale);
        final int centerY = (int) (offsetY + stickerInfo.getTop() * scale);
        final int rotate = stickerInfo.getRotate();
        layoutSticker(scale, stickerInfo, centerX, centerY, rotate);
        RectF rect = stickerInfo.getStickerRect();
        Bitmap stickerBitmap = stickerInfo.getStickerBitmap();
        int layer = canvas.saveLayer(0,0,drawWidth,drawHeight,paint);
        canvas.rotate(rotate, centerX, centerY);
        // When stickers are hidden, slots with a sticker path still show their image.
        if(stickersVisible || !TextUtils.isEmpty(stickerInfo.getStickerPath())){
            if(stickerBitmap != null && !stickerBitmap.isRecycled()){
                canvas.drawBitmap(stickerBitmap, null, rect, paint);
            }
        }
        // The mask is drawn whenever a mask URL is set, using the bitmap that finishLoading
        // decoded.
        if(!TextUtils.isEmpty(stickerInfo.getMaskNetPath())){
            canvas.drawBitmap(stickerInfo.getMaskBitmap(), null, rect, paint);
        }
        canvas.restoreToCount(layer);
    }

    public void setStickersVisible(boolean visible){
        stickersVisible = visible;
    }


    public void release() {

    }

}
