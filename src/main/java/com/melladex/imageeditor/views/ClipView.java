/*
 * Draws a crop-ratio choice inside the view, as a rounded outline or an icon. When ratio is not
 * -1, onDraw fits an outline with that width-to-height ratio inside the padding and centres it.
 * When ratio is -1, it stretches one of two icon bitmaps over the padded area instead. setRatio
 * and setSelected store their value and redraw, and onDraw reads both fields to pick the shape and
 * its colour or icon.
 */
package com.melladex.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melladex.puzzle.R;

public class ClipView extends View {
    public Paint strokePaint;

    public float ratio = 1f;//-1为自由
    public boolean selected;

    /**
     * Pixels kept clear on each side of the outline or icon.
     */
    public int padding = 5;


    public ClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    public final void initPaint(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        RectF rectF;
        // With a 100x100 canvas and padding 5, ratio 2 gives a 90x45 outline at (5, 27.5), and
        // ratio 0.5 gives 45x90 at (27.5, 5).
        if (ratio != -1) {

            float rWidth, rHeight;

            // Ratios of 1 or more fill the padded width and take the height from it; smaller
            // ratios fill the padded height and take the width from it.
            if (ratio >= 1) {
                rWidth = width - padding * 2;
                rHeight = rWidth / ratio;
            } else {
                rHeight = height - padding * 2;
                rWidth = rHeight * ratio;
            }

            // Splitting the leftover space on each axis in half centres the outline.
            float x = (width - rWidth) / 2;

            float y = (height - rHeight) / 2;

            rectF = new RectF(x, y, x + rWidth, y + rHeight);
            if(selected){
                strokePaint.setColor(Color.parseColor("#F5C539"));
            }else {
                strokePaint.setColor(Color.parseColor("#cccccc"));
            }
            canvas.drawRoundRect(rectF, 10, 10, strokePaint);
        } else {


            // The icon is decoded from resources on every draw in free mode.
            Bitmap bitmap;
            if (selected) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_clip_free);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_edit_clip_free_unselect);
            }
            // The whole padded area receives the icon, stretched to fit whatever the view's shape
            // is.
            rectF = new RectF(padding, padding, width - padding, height - padding);
            canvas.drawBitmap(bitmap, null, rectF, strokePaint);
        }

    }


    public void setRatio(float ratio) {

        this.ratio = ratio;
        invalidate();
    }

    /**
     * Stores the flag in this class's own field, which onDraw reads, then redraws.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

}
