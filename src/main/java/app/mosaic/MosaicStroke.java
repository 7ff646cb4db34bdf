package app.mosaic;

import android.graphics.Path;

/**
 * Desc: 马赛克  笔触
 */
public class MosaicStroke {
    public Path path;  // 路径
    /**
     * Applied as the paint stroke width when this path is drawn.
     */
    public int width;  // 宽度
}
