/*
 * Draws a horizontal ruler of maxScale + 1 ticks centred in the view and lets the user drag it to
 * pick a tick, which is reported through OnScaleChangeListener. Touch moves feed deltas into the
 * Scroller through smoothScroll, and computeScroll moves the view's scroll position toward the
 * Scroller's target. Each onDraw redraws the ticks and works out the selected tick from that
 * target in drawIndicator. Lifting the finger snaps the target onto a tick, and reset brings it
 * back to the middle tick. scaleOffset is the state that drawing, touch handling and canScroll
 * share.
 */
package com.melladex.colorpicker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import app.image.ScreenUtil;

import com.melladex.puzzle.R;

public class ScaleView extends View {

    /**
     * Holds the scroll target. drawIndicator reads its final X, not its current X, so the selected
     * value follows the target at once while the view is still animating toward it.
     */
    public Scroller scroller;

    public Paint scalePaint;
    public Paint middlePaint;

    public int maxScale;
    public int scaleColor;
    public int scaleSpacing;

    /**
     * Index of the tick under the indicator, kept within 0..maxScale by drawIndicator. maxScale /
     * 2 is the middle tick.
     */
    public int scaleOffset;

    public int viewHeight;
    public int viewWidth;

    public int centerX;

    public OnScaleChangeListener scaleListener;

    public int lastTouchX;
    public int scrollX;
    /**
     * Set by reset and cleared by every touch event, so calling reset again before the next touch
     * does nothing.
     */
    public boolean recentered;

    public ScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Refuses only a drag that would push past an end. At index 0 only a positive dx passes (the
     * finger moving left, which raises the index), and at maxScale only a negative dx passes. Any
     * index strictly inside the range passes in either direction.
     */
    public final boolean canScroll(int dx) {
        if (scaleOffset < maxScale / 2) {
            return (scaleOffset > 0) || dx > 0;
        } else {
            return (scaleOffset < maxScale || dx < 0);
        }
    }

    public final void drawIndicator(Canvas canvas) {
        int halfWidth = viewWidth / 2;
        scrollX = scroller.getFinalX();
        // With a spacing of 30 px and a target X of 95, 95 / 30 rounds to 3, so the default
        // maxScale of 90 gives index 3 + 45 = 48. A target of -1500 gives -50, which clamps to 0.
        int scale = (int) Math.rint(scrollX * 1.0 / scaleSpacing);
        int value = Math.max(
                Math.min(
                        scale + maxScale / 2,
                        maxScale),
                0);
        // Fires only when the clamped index changes; scaleOffset is updated with or without a
        // listener. The listener receives the signed, unclamped distance from the middle tick,
        // not the index.
        if (scaleOffset != value) {
            scaleOffset = value;
            if (scaleListener != null) {
                scaleListener.onScaleChanged(scale);
            }
        }
        int half = viewHeight / 2;
        // The canvas is shifted by the view's scroll, so drawing at the target X plus half the
        // width puts the indicator at the horizontal centre once the scroll reaches its target.
        canvas.drawLine(
                scrollX + halfWidth,
                half - ScreenUtil.dp2px(10),
                halfWidth + scrollX,
                half + ScreenUtil.dp2px(10),
                middlePaint);
    }

    public final void drawScale(Canvas canvas) {
        int alpha;
        // The left edge is chosen so that tick maxScale / 2 sits on the horizontal centre when the
        // view is not scrolled. A spacing of 30 with maxScale 90 puts tick 0 at 1350 px left of
        // centre.
        int x = viewWidth / 2 - scaleSpacing * maxScale / 2;
        int y = viewHeight / 2;
        for (int i = 0; i <= maxScale; i++) {
            // The outer quarter of ticks on each side fade toward the ends. With maxScale 90 a
            // quarter is 22 ticks, so tick 0 gets alpha 1 / 22 * 255 = 11, and so does tick 90.
            if (i < maxScale / 4) {
                alpha = (int) (((i + 1) / (float) (maxScale / 4)) * 255);
                scalePaint.setAlpha(alpha);
            } else if (i > maxScale * 3 / 4) {
                alpha = (int) (((maxScale - i + 1) / (float) (maxScale / 4)) * 255);
                scalePaint.setAlpha(alpha);
            } else {
                scalePaint.setAlpha(255);
            }

            // The middle tick is drawn red and longer (8 dp instead of 5 dp each side) to mark the
            // zero point.
            if (i == maxScale / 2) {
                scalePaint.setColor(Color.RED);
                canvas.drawLine(
                        scaleSpacing * i + x,
                        y - ScreenUtil.dp2px(8),
                        scaleSpacing * i + x,
                        y + ScreenUtil.dp2px(8),
                        scalePaint);
            } else {
                scalePaint.setColor(scaleColor);
                canvas.drawLine(
                        scaleSpacing * i + x,
                        y - ScreenUtil.dp2px(5),
                        scaleSpacing * i + x,
                        y + ScreenUtil.dp2px(5),
                        scalePaint);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset stays true while an animation runs. invalidate asks for another
        // frame, and that frame calls computeScroll again until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleView);
        maxScale = typedArray.getInt(R.styleable.ScaleView_max_scale, 90);
        typedArray.getColor(R.styleable.ScaleView_middle_color, Color.YELLOW);
        scaleColor = typedArray.getColor(R.styleable.ScaleView_scale_color, Color.BLACK);
        // getDimension returns pixels as a float, and the cast truncates them. The fallback is 10
        // dp.
        scaleSpacing =
                (int) typedArray.getDimension(R.styleable.ScaleView_scaleMargin, ScreenUtil.dp2px(10));

        scroller = new Scroller(getContext());

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setDither(true);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(ScreenUtil.dp2px(2));
        scalePaint.setColor(scaleColor);
        scalePaint.setStrokeCap(Paint.Cap.ROUND);

        middlePaint = new Paint();
        middlePaint.setAntiAlias(true);
        middlePaint.setColor(Color.YELLOW);
        middlePaint.setDither(true);
        middlePaint.setStrokeWidth(ScreenUtil.dp2px(4));
        middlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void reset() {
        if (!recentered) {
            // A target X of 0 puts the middle tick under the indicator. postInvalidate allows this
            // to be called from a thread other than the UI thread.
            scroller.setFinalX(0);
            postInvalidate();
        }
        recentered = true;
    }

    public void smoothScroll(int dx, int dy) {
        // Starts from the final position, not the current one, so consecutive move deltas add onto
        // the pending target and are not lost while an earlier animation is still running.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        centerX = viewWidth / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        recentered = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // abortAnimation jumps the Scroller to its target, so a new drag starts from the
                // settled position.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls the content right and raises
                // the index.
                int dis = lastTouchX - x;
                lastTouchX = x;
                if (canScroll(dis)) {
                    smoothScroll(dis, 0);
                }
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (scaleOffset < 0) {
                    scaleOffset = 0;
                }
                if (scaleOffset > maxScale) {
                    scaleOffset = maxScale;
                }
                // Snaps to the tick under the indicator. Index 48 with maxScale 90 and spacing 30
                // gives (48 - 45) * 30 = 90.
                int finalX = (scaleOffset - maxScale / 2) * scaleSpacing;
                scroller.setFinalX(finalX);
                postInvalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnScaleChangeListener(OnScaleChangeListener scaleChangeListener) {
        this.scaleListener = scaleChangeListener;
    }

    /**
     * Called from drawIndicator during onDraw, so a callback arrives only when a redraw happens.
     */
    public interface OnScaleChangeListener {
        void onScaleChanged(int value);
    }
}
