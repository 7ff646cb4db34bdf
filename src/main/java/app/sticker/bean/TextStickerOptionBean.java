/*
 * Holds the style of one text sticker and calls a single listener after every setter, so a bound
 * preview redraws on each change. Setters notify even when the value does not change, and getters
 * never notify.
 */
package app.sticker.bean;

import app.font.FontItem;

/**
 * 文字贴纸的样式：文字、颜色、字体、对齐、大小、间距等。每个 setter 都会通知监听者（预览视图）刷新。
 * align：0 居中，1 居左，2 居右。alpha 为透明程度，0 不透明，255 全透明。
 */
public class TextStickerOptionBean {

    public interface Listener {
        void onUpdate();
    }

    private String text;
    /**
     * Opaque white in ARGB.
     */
    private int textColor = 0xffffffff;
    private FontItem typeface;
    private boolean italic;
    private boolean bold;
    private int align;
    private int size;
    private float spacing;
    /**
     * Stores transparency, not opacity: 0 draws fully visible. Only setOpacity writes it.
     */
    private int alpha;
    private float blur;
    /**
     * Only one listener is kept, so a later setListener replaces the earlier one, and null stops
     * notifications.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        notifyUpdate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyUpdate();
    }

    /** 颜色面板所用的名字，同 setTextColor */
    public void setColor(int color) {
        setTextColor(color);
    }

    /** 不透明度 0..255（255 不透明），存为透明程度 alpha = 255 - opacity */
    public void setOpacity(int opacity) {
        // Inverts the scale: opacity 255 stores 0, and opacity 200 stores 55.
        this.alpha = 255 - opacity;
        notifyUpdate();
    }

    public FontItem getTypeface() {
        return typeface;
    }

    public void setTypeface(FontItem typeface) {
        this.typeface = typeface;
        notifyUpdate();
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        notifyUpdate();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        notifyUpdate();
    }

    public int getAlign() {
        return align;
    }

    /**
     * Stored as given, with no check against the three values listed in the class comment.
     */
    public void setAlign(int align) {
        this.align = align;
        notifyUpdate();
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        notifyUpdate();
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        notifyUpdate();
    }

    /**
     * Returns the stored transparency, so an opacity slider shows 255 minus this value.
     */
    public int getAlpha() {
        return alpha;
    }

    public float getBlur() {
        return blur;
    }
}
