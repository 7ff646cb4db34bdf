package app.font;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * 字体列表的一项。type：0 已下载的字体文件，1 assets 中的字体，2 系统默认，3 网络字体（未下载）；
 * state：0 可用，1 未下载，2 下载中。
 */
public class FontItem {
    public boolean selected;
    public String name;
    /** 字体文件：type 0 为文件路径，type 1 为 assets 路径 */
    public String fontPath;
    /** 预览图：type 0 为文件路径，type 1 为 assets 路径，type 3 为网址 */
    public String previewPath;
    public Bitmap previewBitmap;
    /** 网络字体的下载地址 */
    public String url;
    public int type;
    public int state;
    public Typeface typeface;
}
