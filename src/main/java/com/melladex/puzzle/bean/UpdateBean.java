/*
 * Version check response: ret, plus a DataBean with the minimum and latest version codes, the
 * version name, the update notes and the download address.
 */
package com.melladex.puzzle.bean;

import java.io.Serializable;

/**
 * 版本信息：versionCode 为最新版本，低于 sincevsCode 的版本须强制更新
 */
public class UpdateBean {
    private String ret;
    private DataBean data;

    public String getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Only the inner DataBean is Serializable, so it can be passed on without the outer response.
     */
    public static class DataBean implements Serializable {
        /**
         * Gson fills this from a JSON key spelled exactly sincevsCode.
         */
        private int sincevsCode;
        private int versionCode;
        private String versionName;
        private String updateContent;
        private String downloadUrl;

        public int getSincevsCode() {
            return sincevsCode;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
