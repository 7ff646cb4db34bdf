package app.download.core;

/**
 * 下载状态
 */
public enum DownloadStaus {
    /** 准备中 */
    PREPARE,
    /** 下载中 */
    DOWNLOADING,
    /** 下载完成 */
    DOWNLOADED,
    /** 文件已存在, 直接使用旧文件 */
    DOWNLOADED_OLDFILE,
    /** 下载失败 */
    FAIL,
    /** 下载失败, 等待重试 */
    FAIL_WAIT_TRY,
    /** 用户移除了任务 */
    FAIL_USER_REMOVE,
    /** 用户暂停了任务 */
    FAIL_USER_STOP;

    /** 下载成功(新下载的或者已存在的文件) */
    public boolean isDownloaded() {
        return this == DOWNLOADED || this == DOWNLOADED_OLDFILE;
    }

    /** 最终失败, 不会再重试(FAIL_WAIT_TRY 还会重试, 不算) */
    public boolean isFail() {
        return this == FAIL || this == FAIL_USER_REMOVE || this == FAIL_USER_STOP;
    }

    /** 任务已结束: 成功或最终失败 */
    public boolean isFinished() {
        return isDownloaded() || isFail();
    }
}
