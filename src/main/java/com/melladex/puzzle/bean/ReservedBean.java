/*
 * Reserved template settings. status is write-only in this class, and templateMode is read only
 * through isNormalMode.
 */
package com.melladex.puzzle.bean;

/**
 * 模板保留字段：versionCode 为模板要求的最低版本，templateMode 0 为普通模式
 */
public class ReservedBean {
    private int versionCode;
    private int status;
    private int templateMode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateMode(int templateMode) {
        this.templateMode = templateMode;
    }

    /**
     * A freshly constructed bean has templateMode 0, so it counts as normal mode.
     */
    public boolean isNormalMode() {
        return templateMode == 0;
    }
}
