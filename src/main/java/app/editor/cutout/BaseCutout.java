/*
 * Shared base for the cutout shapes: the constructor builds a stroke Paint, and each shape has a
 * completed flag and an inverted flag that starts true. Subclasses use paint only to outline an
 * unfinished shape. The two flags decide whether and how the finished shape clips the canvas.
 */
package app.editor.cutout;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import app.image.ScreenUtil;

import com.melladex.puzzle.base.BaseApplication;

public abstract class BaseCutout implements CutoutMode {
    public Paint paint;
    public boolean completed;
    public boolean inverted=true;

    public BaseCutout(){
        this.initPaint();
    }

    public void setColor(int color){
        this.paint.setColor(color);
    }

    public void setCompleted(boolean completed){
        this.completed = completed;
    }

    public void setInverted(boolean inverted){
        this.inverted = inverted;
    }

    public  boolean isCompleted(){
        return completed;
    }

    /**
     * The width is 5 dp converted to pixels, so the outline keeps the same visible thickness on
     * any screen density.
     */
    public void initPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(ScreenUtil.dp2px(BaseApplication.appContext,5));
        this.paint.setColor(Color.RED);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeCap(Paint.Cap.ROUND);//样式
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setPathEffect( new CornerPathEffect( 5 ) );
    }
}
