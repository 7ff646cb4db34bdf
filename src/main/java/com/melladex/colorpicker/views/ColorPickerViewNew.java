/*
 * HSV colour picker view. One float array holds hue, saturation and value: the touch handler
 * writes it, and onDraw reads it to place the markers. The square's shader is rebuilt whenever the
 * hue changes. onSizeChanged splits the padded area into the square and a hue bar on the right,
 * and nothing is drawn before it has run; a setColor call before that only stores the HSV values.
 * Every drag step reports a fully opaque colour to the listener.
 */
package com.melladex.colorpicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.ScreenUtil;

/**
 * HSV 取色器：左边是饱和度/明度方块，右边是色相条。拖动任一处得到新颜色并通知监听。
 */
public class ColorPickerViewNew extends View {

    // 色相条宽度和与方块的间距
    private final int hueWidth;
    private final int spacing;

    /**
     * Hue in degrees 0..360, saturation and value in 0..1; starts as pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final Paint svPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 1 正在拖方块，2 正在拖色相条
    private int dragging;
    private OnColorChangedListener listener;

    public ColorPickerViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        hueWidth = ScreenUtil.dpToPx(context, 24);
        spacing = ScreenUtil.dpToPx(context, 12);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(ScreenUtil.dpToPx(context, 2));
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 只移动选取点，不回调监听
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        updateSvShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        hueRect.set(right - hueWidth, top, right, bottom);
        // The square takes the remaining width, so a view narrower than hueWidth plus spacing
        // leaves it empty and nothing is drawn.
        svRect.set(left, top, right - hueWidth - spacing, bottom);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ..., 360 degrees. Since 360 % 360 is 0, the bar runs from red
            // back to red, top to bottom.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        updateSvShader();
    }

    private void updateSvShader() {
        if (svRect.isEmpty()) {
            return;
        }
        int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // A horizontal white-to-pure-hue gradient gives saturation and a vertical white-to-black
        // gradient gives value; multiplying them yields each point's colour.
        svPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (svRect.isEmpty()) {
            return;
        }
        canvas.drawRect(svRect, svPaint);
        canvas.drawRect(hueRect, huePaint);
        // Saturation maps left to right and value bottom to top, matching pick.
        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1 - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, hueWidth / 3f, markPaint);
        float hy = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hy - 2, hueRect.right, hy + 2, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Anything right of the middle of the gap counts as the hue bar, even above or
                // below it, because pick clamps the position.
                if (x >= hueRect.left - spacing / 2f) {
                    dragging = 2;
                } else if (svRect.contains(x, y)) {
                    dragging = 1;
                } else {
                    dragging = 0;
                    return false;
                }
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move while dragging is 0 does nothing, because pick returns early.
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pick(float x, float y) {
        if (dragging == 1) {
            // Clamped to 0..1, so dragging past an edge pins the value at that edge.
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1 - clamp((y - svRect.top) / svRect.height());
        } else if (dragging == 2) {
            // 色相 0~360，条的底端回到红色
            hsv[0] = Math.min(clamp((y - hueRect.top) / hueRect.height()) * 360f, 359.99f);
            // Only a hue change alters the square's gradient.
            updateSvShader();
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            // HSVToColor without an alpha argument returns an opaque colour.
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
