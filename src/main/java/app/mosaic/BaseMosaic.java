/*
 * Keeps one mosaic's stroke history with undo and redo. strokes holds every recorded stroke, and
 * index points at the last visible one, with -1 meaning none. Undo and redo only move index,
 * leaving later strokes in place for redo until add truncates them. Subclasses draw strokes
 * 0..index with the shared paint, setting its width per stroke.
 */
package app.mosaic;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.melladex.imageeditor.modules.mosaic.MosaicUtil;

import java.util.ArrayList;
import java.util.List;

/** 马赛克基础类
 * Mosaic base class
 */
public abstract class BaseMosaic implements Mosaic {

    public List<MosaicStroke> strokes = new ArrayList<>();
    public Paint paint = null;
    public RectF region;
    /**
     * -1 means no stroke is visible; valid range is -1 to strokes.size() - 1.
     */
    public int index = -1;

    public BaseMosaic() {      //笔锋路径特效
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND); //圆角设置
        paint.setStrokeCap(Paint.Cap.ROUND); //笔锋圆角设置
        // Rounds path corners with a radius of 10 so jagged finger paths look smooth.
        paint.setPathEffect(new CornerPathEffect(10)); //路径拐角设置
    }

    public boolean hasIndex() {
        return index >= 0;
    }

	/*
     * 清空涂抹路径
	 */

    @Override
    public void clear() {
        strokes.clear();
        index = -1;
    }

	/*
     * 撤销一步操作
	 * @return 如果成功返回true,未进行任何操作,返回false
	 */

    @Override
    public boolean undo() {
        // Never goes below -1, and the undone stroke stays in the list.
        if (index >= 0) {
            index--;
            return true;
        } else {
            return false;
        }
    }

	/*
     * 是否可以重新执行操作
	 * @return 如果没撤销操作,返回false
	 */

    @Override
    public boolean canRedo() {
        // True when strokes exist past index; for example, with size 3 and index 0, this is true.
        return index < strokes.size() - 1;
    }

	/*
     * 是否可以撤销操作
	 * @return 如果没有操作,返回false
	 */

    @Override
    public boolean canUndo() {
        return index >= 0;
    }

	/*
     * 添加屏幕操作记录
	 * @param mosaicStroke 马赛克画笔操作
	 */

    @Override
    public void add(MosaicStroke mosaicStroke) {
        // Drops redoable strokes before appending; with size 5 and index 2, entries 4 and 3 are
        // removed, then the new stroke becomes entry 3.
        for (int i = strokes.size() - 1; i > index; i--) {
            strokes.remove(i);
        }
        strokes.add(mosaicStroke);
        index = strokes.size() - 1;
    }

	/*
     * 回复屏幕操作
	 * @return 如果未进行任何操作,或者没有重新执行操作,返回false
	 */

    @Override
    public boolean redo() {
        Log.e("BaseMosaic", "start:" + index + ", obj=" + hashCode());
        if (index < strokes.size() - 1) {
            index++;
            Log.e("BaseMosaic", "middle:" + index + " obj= " + hashCode());
            return true;
        } else {
            Log.e("BaseMosaic", "end:" + index + ", obj=" + hashCode());
            return false;
        }
    }

    @Override
    public void recycle() {
        // Recycling only empties the history here; subclasses add resource release.
        clear();
    }

    public abstract MosaicUtil.MosaicType getType(); //获取马赛克的类型
}
