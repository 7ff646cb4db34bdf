/*
 * Previews a text sticker from a TextStickerOptionBean, using its colour, transparency, bold,
 * slant, blur, typeface and alignment. update copies these settings into the TextView's own paint,
 * gravity and text at 32sp, and super.onDraw renders that. onDraw also draws the bean's text line
 * by line with a fresh 64sp paint, centring the block vertically. The bean's listener calls
 * invalidate, so onDraw picks up every change, while update takes effect only when called.
 */
package com.melladex.puzzle.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.font.FontItem;
import app.sticker.bean.TextStickerOptionBean;
import app.image.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/** 纯文本预览视图 */
public class TextPreviewView extends AppCompatTextView {

    /**
     * Has to be set through setTextStickerOptionBean before the first draw, since onDraw reads it
     * without a check.
     */
    public TextStickerOptionBean stickerOptions;
    /**
     * Replaced by a new 64sp paint on every onDraw, so settings from an earlier draw do not carry
     * over.
     */
    public Paint textPaint;
    public Context context;
    /**
     * The bean's text split on newlines, refilled on every draw.
     */
    public List<String> lines = new ArrayList<>();
    public int viewWidth;
    public int viewHeight;

    public TextPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    /**
     * Widest tight bound and the sum of all tight line heights; onDraw uses the sum to centre the
     * block.
     */
    private int[] getTotalWidthAndHeight() {
        int[] result = new int[2];
        Rect rect = new Rect();
        for (String line : lines) {
            textPaint.getTextBounds(line, 0, line.length(), rect);
            // 计算每行文字的实际高度
            int textHeight = rect.height();
            int width = rect.width();
            // 更新最大宽度并累加高度
            result[0] = Math.max(result[0], width);
            result[1] += textHeight;
        }
        return result;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.sp2px(context, 64));
        textPaint.setDither(true);
    }

    /**
     * Splits the bean's current text, not the argument. Java's split drops trailing empty pieces,
     * so "a\n\n" gives one line, while "a\n\nb" keeps an empty middle line.
     */
    public void loadLines(String text) {
        lines.clear();
        if (TextUtils.isEmpty(stickerOptions.getText())) {
            return;
        }
        for (String str : stickerOptions.getText().split("\n")) {
            lines.add(str);
        }
    }

    /**
     * Widest and tallest tight line bounds; onDraw moves each line down by the tallest height.
     */
    public int[] getMaxWidthAndHeight() {
        Rect rect = new Rect();
        int[] maxWidthAndHeight = new int[2];
        for (String line : lines) {
            textPaint.getTextBounds(line, 0, line.length(), rect);

            int width = rect.width();
            int height = rect.height();
            maxWidthAndHeight[0] = Math.max(maxWidthAndHeight[0], width);
            maxWidthAndHeight[1] = Math.max(maxWidthAndHeight[1], height);
        }
        return maxWidthAndHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Because the paint is new on every pass, a null typeface or zero blur leaves the defaults
        // in place here.
        initPaint();
        String mainTitle = stickerOptions.getText();
        if (TextUtils.isEmpty(mainTitle)) {
            return;
        }
        loadLines(mainTitle);

        textPaint.setColor(stickerOptions.getTextColor());
        // Set after setColor, because setColor also replaces the alpha. The bean's value is a
        // transparency: 0 draws opaque, and 55 gives alpha 200.
        textPaint.setAlpha(255 - stickerOptions.getAlpha());
        textPaint.setFakeBoldText(stickerOptions.isBold());
        // Italic is drawn as a slant, as in TextSticker.
        textPaint.setTextSkewX(stickerOptions.isItalic() ? -0.25f : 0);

        float blur = stickerOptions.getBlur();
        if (blur > 0) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID);
            textPaint.setMaskFilter(blurMaskFilter);
        } else {
            textPaint.setMaskFilter(null);
        }

        FontItem fontItem = stickerOptions.getTypeface();
        if (fontItem != null) {
            textPaint.setTypeface(fontItem.typeface);
        }
        float maxHeight = getMaxWidthAndHeight()[1];
        int totalHeight = getTotalWidthAndHeight()[1];
        float baseX;
        // Align 1 anchors lines at the left tenth, 2 ends them at nine tenths, and any other value
        // centres them; with viewWidth 1080 these are x 108, 972 and 540.
        if (stickerOptions.getAlign() == 1) {
            baseX = viewWidth / 10;
        } else if (stickerOptions.getAlign() == 2) {
            baseX = viewWidth / 10 * 9;
        } else {
            baseX = viewWidth / 2;
        }
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int top = fontMetrics.top;
        int textHeight = Math.abs(top) + Math.abs(fontMetrics.bottom);
        float baseY = viewHeight / 2;
        Rect bound = new Rect();
        for (int i = 0; i < lines.size(); i++) {
            textPaint.getTextBounds(lines.get(i), 0, lines.get(i).length(), bound);
            int textWidth = bound.width();
            if (stickerOptions.getAlign() == 1) {
                canvas.drawText(lines.get(i), baseX, baseY - (totalHeight / 2) + textHeight / 2 + (i * maxHeight), textPaint);
            } else if (stickerOptions.getAlign() == 2) {
                canvas.drawText(lines.get(i), baseX - textWidth, baseY - (totalHeight / 2) + textHeight / 2 + (i * maxHeight), textPaint);
            } else {
                canvas.drawText(lines.get(i), baseX - textWidth / 2, baseY - (totalHeight / 2) + textHeight / 2 + (i * maxHeight), textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Takes every touch, so presses on the preview do not reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Registers a listener on the bean so that every bean update redraws this view.
     */
    public void setTextStickerOptionBean(TextStickerOptionBean stickerOptions) {
        this.stickerOptions = stickerOptions;
        stickerOptions.setListener(new TextStickerOptionBean.Listener() {
            @Override
            public void onUpdate() {
                invalidate();
            }
        });
    }

    /**
     * Unlike onDraw's paint, this paint persists, so the blur else branch clears an earlier blur,
     * and a null typeface keeps whatever typeface was set before.
     */
    public void update() {
        setTextColor(stickerOptions.getTextColor());
        // View alpha runs 0..1, so the 0..255 opacity is scaled down.
        setAlpha((255 - stickerOptions.getAlpha()) / 255f);
        TextPaint paint = getPaint();
        paint.setTextSize(ScreenUtil.sp2px(context, 32));
        paint.setFakeBoldText(stickerOptions.isBold());
        paint.setTextSkewX(stickerOptions.isItalic() ? -0.25f : 0);
        // 设置模糊特效并检查模糊半径是否大于零
        float blur = stickerOptions.getBlur();
        if (blur > 0) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurMaskFilter);
        } else {
            paint.setMaskFilter(null);
        }
        FontItem fontItem = stickerOptions.getTypeface();
        if (fontItem != null) {
            paint.setTypeface(fontItem.typeface);
        }
        // Same align codes as onDraw: 1 left, 2 right, anything else centred, all centred
        // vertically.
        if (stickerOptions.getAlign() == 1) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (stickerOptions.getAlign() == 2) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
        }
        setText(stickerOptions.getText());
        invalidate();
    }
}
