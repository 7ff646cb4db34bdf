/*
 * Decides whether it is time to show the rating prompt. It reads two saved values, the last choice
 * code and the last prompt time, and maps the code to a waiting period. When that period has
 * passed it shows RateDialog itself and returns true. This class only reads those values and never
 * writes them.
 */
package com.melladex.puzzle.utils;

import android.app.Activity;

import app.dialog.RateDialog;

/**
 * 好评弹窗的时机：按用户上次在 RateDialog 里的选择（silent_strategy）决定多久后再问
 */
public class CommentDialogHelper {

    /**
     * One day in milliseconds; the long literal keeps the multiplications in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public final Activity activity;

    public CommentDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static CommentDialogHelper getInstance(Activity activity) {
        return new CommentDialogHelper(activity);
    }

    /**
     * 到时间就弹出 RateDialog 并返回 true。
     * 0 从未选择：弹；1 去评论：不再弹；2 意见反馈：7 天后再弹；3 下次一定：2 天后再弹
     */
    public boolean isShowComment() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        int strategy = SaveUtils.getInt("silent_strategy", 0);
        long lastTime = SaveUtils.getLong("last_comment_time", 0);
        long silence;
        switch (strategy) {
            case 0:
                silence = 0;
                break;
            case 1:
                return false;
            case 2:
                silence = 7 * DAY;
                break;
            // Any code other than 0, 1 or 2 lands here. For example, code 3 with the last prompt
            // one day ago gives 1 < 2 days, so no prompt is shown.
            default:
                silence = 2 * DAY;
                break;
        }
        // For code 0 the silence is 0, so this passes unless lastTime is in the future. A lastTime
        // of 0, meaning nothing was saved, always passes.
        if (System.currentTimeMillis() - lastTime < silence) {
            return false;
        }
        new RateDialog(activity).show();
        return true;
    }
}
