/*
 * Holds the state shared by both divider lines: the two pieces, view size, touch history, paints,
 * the divider coordinate and a loaded flag that subclasses set once layout is done. Subclasses
 * call the Renderer after each change so the host redraws.
 */
package app.puzzle.line;

import android.content.Context;
import android.graphics.Paint;

import com.melladex.puzzle.bean.PuzzleBean;

public abstract class BasePuzzleLine implements PuzzleLine {

    public PuzzleBean firstBean;
    public PuzzleBean secondBean;

    public int viewWidth;
    public int viewHeight;
    public Renderer renderer;

    public float downX;
    public float downY;

    public float lastTouchX;
    public float lastTouchY;

    public Paint linePaint;
    public Paint bitmapPaint;
    public Paint fillPaint;

    public boolean loaded;

    /**
     * Pixel coordinate of the divider, set by each subclass constructor to half the view height or
     * width; pieces are aligned against it.
     */
    public int dividerPos;

    public Context context;

    public BasePuzzleLine(Context context, int viewWidth, int viewHeight, PuzzleBean fb, PuzzleBean sb) {
        this.context = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.firstBean = fb;
        this.secondBean = sb;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xffff0000);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    /**
     * 设置渲染器
     */
    @Override
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }


    public interface Renderer {
        void render();
    }
}
