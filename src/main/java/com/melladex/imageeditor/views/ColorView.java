/*
 * Paints a rounded colour swatch with a thin border, and the fill colour comes from the view's
 * background. On the first draw that finds a ColorDrawable background, onDraw copies its colour
 * into fillPaint and removes the background, so later draws use the paint alone. onMeasure must
 * run before onDraw because it builds the bounds that both round rectangles use.
 */
package com.melladex.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.ScreenUtil;

import com.melladex.puzzle.base.BaseApplication;

public class ColorView extends View {

    public int measuredWidth;
    public int measuredHeight;

    /**
     * Applied to borderPaint in initPaints; setBorderColor updates this field and the paint
     * together.
     */
    public int borderColor = Color.GRAY;


    public Paint fillPaint = new Paint();
    public Paint borderPaint = new Paint();
    /**
     * Starts as 3 in dp; the constructor converts it once, so after construction it holds pixels.
     */
    public int radius = 3;

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        radius = ScreenUtil.dpToPx(BaseApplication.appContext, radius);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(ScreenUtil.dpToPx(getContext(), 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = getBackground();
        // Once the background is cleared, this branch is skipped and the copied colour stays in
        // fillPaint. A ColorDrawable background set later is picked up on the next draw.
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            fillPaint.setColor(color);
            setBackgroundDrawable(null);
        }
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
    }

    /**
     * Covers the whole measured size and is replaced on every measure pass; it is null until the
     * first onMeasure.
     */
    public RectF bounds;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        bounds = new RectF(0, 0, measuredWidth, measuredHeight);
    }

    /**
     * Nothing is invalidated here, so the new colour appears on the next redraw.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }
}
