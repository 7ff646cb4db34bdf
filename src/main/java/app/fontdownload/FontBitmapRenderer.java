/*
 * Draws a string in a given typeface onto a white bitmap. The bitmap is sized to the text's width
 * and the font's ascent-to-descent height at 128 px.
 */
package app.fontdownload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 将字体渲染为Bitmap
 */
public class FontBitmapRenderer {

    /**
     * 将文字使用字体渲染为图片
     */
    public static Bitmap renderText(String text, Typeface typeface) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(typeface);
        paint.setTextSize(128);
        paint.setTextAlign(Paint.Align.CENTER);

        int textWidth = (int) paint.measureText(text);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int textHeight = Math.abs(fontMetricsInt.descent - fontMetricsInt.ascent);
        // The text must measure to a positive width, because createBitmap rejects a zero size.
        Bitmap fontBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fontBitmap);
        canvas.drawColor(Color.WHITE);
        float x = canvas.getWidth() / 2;
        // Places the baseline so the glyph box fills the height. With ascent -100 and descent 30,
        // the height is 130 and y = 65 + 65 - 30 = 100, exactly the ascent distance below the top.
        int y = canvas.getHeight() / 2 + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2 - fontMetricsInt.descent;
        canvas.drawText(text, x, y, paint);
        canvas.save();
        return fontBitmap;
    }
}
