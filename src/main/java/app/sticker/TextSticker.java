/*
 * Draws multi-line text from a style object as a sticker that can be dragged, scaled and turned,
 * with a frame and two corner handles. Unlike the image sticker, it keeps little geometry between
 * frames. translate and transformByPoints mostly change textX, textY, scale and rotation, and each
 * draw splits the text into lines, measures them, rebuilds frame around the anchor and places the
 * handles and boxes from it. setStyle must come before setViewSize and draw, since both read
 * style.
 */
package app.sticker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import app.font.FontItem;
import app.sticker.bean.TextStickerOptionBean;
import app.sticker.core.MixSticker;
import app.util.GeometryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字
 */
public class TextSticker extends MixSticker {
    /**
     * Stored by setViewSize and used only there to place the horizontal anchor.
     */
    public int viewWidth;

    public TextStickerOptionBean style;
    /**
     * Union of all measured lines, rebuilt from zero on every draw.
     */
    public Rect textBounds = new Rect();

    /**
     * Anchor point. textX is the left edge, right edge or centre depending on the alignment, and
     * textY is the vertical centre of the text block.
     */
    public float textX = 0;
    public float textY = 0;

    public List<String> lines;
    public TextPaint textPaint;

    public TextSticker(Context context) {
        super(context);

        lines = new ArrayList<>(2);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);
        // This later LEFT setting is the one in effect; drawText shifts right-aligned and centred
        // lines itself using measured widths.
        textPaint.setTextAlign(Paint.Align.LEFT);

        frame = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        // drawControls resets all four handle rectangles on every draw, so these starting values
        // last only until the first draw.
        bottomRightHandle.set(0, 0, handleRect.right, handleRect.bottom);
        topLeftBox = new RectF();
        bottomRightBox = new RectF();

        initBounds(true);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void setRotation(float r) {
        // Only stored; drawText applies it to the canvas, and drawControls applies it to the frame
        // and boxes.
        rotation = r;
    }

    @Override
    public void setScale(float s) {
        if (s < minScale || s > maxScale) return;
        // Leaves scale equal to s, up to float rounding.
        scale *= s / scale;
    }

    @Override
    public void transformByPoints(float cx, float cy, float x, float y) {
        // The centre and r come from frame as last rebuilt by drawText, padded and scaled, so a
        // draw must have run before a drag is handled.
        float r = (float) Math.sqrt((frame.width() * frame.width() + frame.height() * frame.height()) / 4);
        float len2Center = (float) Math.sqrt(((x - frame.centerX()) * (x - frame.centerX()) + (y - frame.centerY()) * (y - frame.centerY())));
        float sf = len2Center / r; // 需缩放的比例
        double a = distance(cx, cy, frame.centerX(), frame.centerY());
        double b = distance(x, y, cx, cy);
        double c = distance(x, y, frame.centerX(), frame.centerY());
        // Clamped into -1..1 before acos, as in the image sticker; a NaN from a point on the
        // centre becomes 1, meaning no turn.
        double cosB = (a * a + c * c - b * b) / (2 * a * c);
        if (cosB > 1 || Double.isNaN(cosB)) {
            System.out.println(" sf:" + sf + " cosB:" + cosB);
            cosB = 1;
        } else if (cosB < -1) {
            cosB = -1;
        }
        float rotate = (float) (Math.acos(cosB) / Math.PI * 180); // 需要旋转的角度

        float offsetX1 = cx - frame.centerX(); // 第一次按下的坐标距离中心点的坐标偏移量
        float offsetX2 = x - frame.centerX(); // 手指滑动时，距离中心点的坐标偏移量
        float offsetY1 = cy - frame.centerY();
        float offsetY2 = y - frame.centerY();

        // 通过坐标偏移量算出旋转弧度的正负：
        if (offsetX1 == 0) {
            // The sign cases are the same as in the image sticker: the first two handle a point on
            // the vertical through the centre, and the others compare slopes and quadrants.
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
                    (offsetX2 < 0 && offsetX1 > 0 && offsetY1 < 0 && offsetY2 < 0)
                    ) {
                rotate = -rotate;
            } else {
                rotate = rotate;
            }
        } else {
            if ((offsetX2 < 0 && offsetX1 > 0 && offsetY1 >= 0 && offsetY2 >= 0) ||
                    (offsetX2 > 0 && offsetX1 < 0 && offsetY1 < 0 && offsetY2 < 0)
                    ) {
                rotate = rotate;
            } else {
                rotate = -rotate;
            }
        }

        // There is no sf correction here, because no rectangle is resized; drawText reads scale
        // directly on the next draw.
        scale *= sf;
        if (scale == 0) {
            scale = minScale;
        } else if (scale >= maxScale) {
            scale = maxScale;
        }

        rotation += rotate;

        if (transformListener != null) {
            transformListener.updateSliders(this.scale, rotation);
        }
    }

    @Override
    public void translate(float dx, float dy) {

        // The position is kept as float so steps below one pixel add up.
        textX += dx;
        textY += dy;
        // frame and handles are shifted now so they follow the finger before the next draw
        // rebuilds them from textX and textY.
        frame.offset(dx, dy);
        topLeftHandle.offset(dx, dy);
        bottomRightHandle.offset(dx, dy);
        bottomRightBox.offset(dx, dy);
        topLeftBox.offset(dx, dy);
    }

    public void draw(Canvas canvas) {
        // Empty text draws neither the text nor the controls.
        if (!parseLines())
            return;

        drawText(canvas);
        drawControls(canvas);
    }

    public final void drawControls(Canvas canvas) {
        int halfWidth = (int) (handleRect.width() >> 1);

        // The handles and boxes are rebuilt around the current frame even when the controls are
        // hidden, so the boxes always match the latest frame and rotation.
        topLeftHandle.set(frame.left - halfWidth, frame.top - halfWidth, frame.left + halfWidth, frame.top + halfWidth);
        bottomRightHandle.set(frame.right - halfWidth, frame.bottom - halfWidth, frame.right + halfWidth, frame.bottom + halfWidth);
        topLeftBox.set(frame.left - halfWidth, frame.top - halfWidth, frame.left + halfWidth, frame.top + halfWidth);
        bottomRightBox.set(frame.right - halfWidth, frame.bottom - halfWidth, frame.right + halfWidth, frame.bottom + halfWidth);

        GeometryUtil.rotateRect(topLeftBox, frame.centerX(), frame.centerY(), rotation);
        GeometryUtil.rotateRect(bottomRightBox, frame.centerX(), frame.centerY(), rotation);

        if (!isControlsShown()) return;
        canvas.save();
        canvas.rotate(rotation, frame.centerX(), frame.centerY());
        canvas.drawRoundRect(frame, 10, 10, borderPaint);
        canvas.drawBitmap(deleteIcon, null, topLeftHandle, null);
        canvas.drawBitmap(rotateIcon, null, bottomRightHandle, null);
        canvas.restore();
    }

    public void drawText(Canvas canvas) {

        int x = (int) textX;
        int y = (int) textY;

        int targetX = x;
        int targetY = y;
        textBounds.set(0, 0, 0, 0);

        Rect temp = new Rect();
        // textHeight is the full line height from top to bottom, used both as the row height when
        // measuring and as the baseline step when drawing.
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        int textHeight = Math.abs(metricsInt.top) + Math.abs(metricsInt.bottom);

        for (int i = 0; i < lines.size(); i++) {
            String currentLine = lines.get(i).trim();

            textPaint.getTextBounds(currentLine, 0, currentLine.length(), temp);

            // A blank line measures zero height and is counted as an empty row of textHeight.
            if (temp.height() <= 0) {
                temp.set(0, 0, 0, textHeight);
            }

            GeometryUtil.expandRect(textBounds, temp, 0, textHeight);
        }

        // Centres the block on textY; with textY 960 and a 200-high block, the top is at 860.
        targetY -= textBounds.height() / 2;// 标识y的目标位置

        // Align 1 puts the block's left edge at the anchor, 2 its right edge, and any other value
        // its centre.
        if (style.getAlign() == 1) {
            textBounds.offset(targetX, targetY); //左对齐
        } else if (style.getAlign() == 2) {
            textBounds.offset(targetX - textBounds.width(), targetY); //右对齐
        } else {
            textBounds.offset(targetX - textBounds.width() / 2, targetY);// 中间对齐
        }

        int padding = 32;

        frame.set(textBounds.left - padding,
                textBounds.top - padding,
                textBounds.right + padding,
                textBounds.bottom + padding);

        // frame is scaled about its centre by the same factor the canvas uses below, so it
        // encloses the scaled text.
        GeometryUtil.scaleRect(frame, scale);

        canvas.save();

        canvas.scale(scale, scale, frame.centerX(), frame.centerY());
        canvas.rotate(rotation, frame.centerX(), frame.centerY());//旋转

        float blur = style.getBlur();
        // A new SOLID blur filter is made on each draw; a blur of 0 or less removes any filter
        // left from before.
        if (blur > 0) {
            BlurMaskFilter filter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID);
            textPaint.setMaskFilter(filter);
        } else {
            textPaint.setMaskFilter(null);
        }

        textPaint.setFakeBoldText(style.isBold());
        // Italic is drawn as a slant, the way fake bold thickens.
        textPaint.setTextSkewX(style.isItalic() ? -0.25f : 0);
        textPaint.setColor(style.getTextColor());
        // Set after the colour, because setColor also replaces the alpha. A style alpha of 0 draws
        // opaque, and 255 draws fully transparent.
        textPaint.setAlpha(255 - style.getAlpha());

        FontItem font = style.getTypeface();
        // A null font keeps whatever typeface the paint already had.
        if (font != null) {
            textPaint.setTypeface(font.typeface);
        }

        //计算这样一个y偏差，就能让字居中了
        y = targetY + (textHeight >> 1) + padding;

        Rect rect = new Rect();

        for (int i = 0; i < lines.size(); i++) {
            final String lineStr = lines.get(i).trim();

            // The trimmed line that is drawn is the one measured.
            textPaint.getTextBounds(lineStr, 0, lineStr.length(), rect);

            final int textWidth = rect.width();
            // Each line is placed by its own width, so lines of different lengths all line up on
            // the same anchor.
            if (style.getAlign() == 1) {
                canvas.drawText(lineStr, targetX, y, textPaint);
            } else if (style.getAlign() == 2) {
                canvas.drawText(lineStr, targetX - textWidth, y, textPaint);
            } else {
                canvas.drawText(lineStr, (targetX - textWidth / 2), y, textPaint);
            }

            y += textHeight;
        }

        canvas.restore();
    }

    public TextStickerOptionBean getStyle() {
        return style;
    }

    public boolean parseLines() {
        // Returning false makes draw skip the frame entirely.
        if (TextUtils.isEmpty(style.getText()))
            return false;

        lines.clear();

        // String.split drops trailing empty pieces: "a\n\nb" gives three lines with an empty
        // middle one, while "\n" gives none, so this returns false.
        String[] split = style.getText().split("\n");
        for (String aSplit : split) {
            lines.add(aSplit);
        }

        return lines.size() > 0;
    }

    /**
     * Resets scale and rotation and reads style's alignment, so setStyle must come first. On a
     * 1080-wide view, textX is 54 for left, 1026 for right and 540 for centre.
     */
    public void setViewSize(int w, int h) {
        viewWidth = w;
        textY = h / 2;
        rotation = 0;
        scale = 1;

        if (style.getAlign() == 1) {
            textX = viewWidth / 20;
        } else if (style.getAlign() == 2) {
            textX = viewWidth / 20 * 19;
        } else {
            textX = viewWidth / 2;
        }


    }

    public void setStyle(TextStickerOptionBean style) {
        this.style = style;
        // drawText sets the colour again on every draw, so this only matters until then.
        textPaint.setColor(style.getTextColor());
    }

    public final float distance(float x1, float y1, float x2, float y2) {
        float a = x1 - x2;
        float b = y1 - y2;
        return (float) Math.sqrt(a * a + b * b);
    }
}
