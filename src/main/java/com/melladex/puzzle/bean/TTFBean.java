/*
 * Gson-mapped font list. Each DataBean carries a name, a font file path and a preview image path,
 * and data stays null if the response lacks it.
 */
package com.melladex.puzzle.bean;

import java.util.List;

/**
 * 网络字体列表
 */
public class TTFBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        //字体文件地址
        private String path;
        //预览图地址
        private String image;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getImage() {
            return image;
        }
    }
}
