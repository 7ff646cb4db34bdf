/*
 * LitePal-persisted record of one generated image. It stores the creation time, the output path
 * and a numeric type that getTypeDescript turns into a display label.
 */
package com.melladex.puzzle.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 生成记录。type：0 长图，1 台词，2 网页，3 横拼，4 九宫格，5 模板，6 拼图
 */
public class RecordBean extends LitePalSupport {
    /**
     * Has no setter; LitePal fills it when the record is saved or loaded.
     */
    private long id;
    private long time;
    private String path;
    private int type;
    /**
     * Excluded from the table, so selection is UI-only state and reads back as false after a load.
     */
    @Column(ignore = true)
    private boolean selected;

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTypeDescript() {
        // Types 0 to 6 each get their own label. Any other value, including a negative one, falls
        // back to the generic image label.
        switch (type) {
            case 0:
                return "长图拼接";
            case 1:
                return "台词拼图";
            case 2:
                return "网址截图";
            case 3:
                return "横向拼图";
            case 4:
                return "九宫格";
            case 5:
                return "模板拼图";
            case 6:
                return "拼图";
            default:
                return "图片";
        }
    }
}
