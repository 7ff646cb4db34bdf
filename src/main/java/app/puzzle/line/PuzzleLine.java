/*
 * Contract for a draggable divider between two pieces: init lays out asynchronously, touches crop
 * the pieces, draw paints them, clear drops both.
 */
package app.puzzle.line;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface PuzzleLine {

    /**
     * 移动线
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * 绘制自己
     */
    void draw(Canvas canvas);

    /**
     * 完成初始化，异步完成
     */
    void init();

    /**
     * 设置渲染器
     */
    void setRenderer(BasePuzzleLine.Renderer renderer);

    /**
     * 清空图片
     */
    void clear();
}
