package app.draw;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Desc: 绘画物品
 */
public interface DrawItem {
    /**
     * 画画
     * @param canvas 界面
     */
    void draw(Canvas canvas);


    /**
     * 设置颜色
     */
    void setColor(int color);


    /**
     * 设置笔画宽度
     * @param strokeWidth 笔画宽度
     */
    void setStrokeWidth(int strokeWidth);

    /**
     * 设置 Path
     * @param path 路径
     */
    void setPath(Path path);
}
