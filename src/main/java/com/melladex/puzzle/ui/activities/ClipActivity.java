/*
 * Lets the user adjust the crop of one or two puzzle pieces and then keep or discard the changes.
 * loadData takes the two PuzzleBean objects from the application cache, snapshots their crop
 * fields into backup beans, and hands the originals to PuzzleView once it is laid out. Confirm
 * returns RESULT_OK and keeps whatever was changed on the beans. Cancel and back copy the snapshot
 * back first, so the beans end as they were on entry.
 */
package com.melladex.puzzle.ui.activities;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.views.GuideView;
import com.melladex.puzzle.views.PuzzleView;

public class ClipActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout clipContainer;// 裁剪区域
    public ImageView cancelButton;
    public TextView confirmButton;
    public PuzzleView puzzleView;
    public PuzzleBean firstBean, secondBean;
    public GuideView guideView;
    public int mode;
    /**
     * Snapshots of the crop fields taken in loadData; null when the matching bean was absent or
     * after restoreFromBackups has run.
     */
    public PuzzleBean firstBackup, secondBackup;


    /**
     * Copies each saved field back into the same bean object rather than replacing it, so every
     * holder of that bean sees the restored values. A bean is skipped when it or its backup is
     * null.
     */
    public final void restoreFromBackups() {
        if (firstBean != null && firstBackup != null) {
            firstBean.setCliped(firstBackup.isCliped());
            // Fresh copies keep the bean from sharing rect objects with the backup, so later edits
            // to the bean cannot alter the saved state.
            firstBean.setShowRect(new RectF(firstBackup.getShowRect()));
            firstBean.setImageRect(new Rect(firstBackup.getImageRect()));
            firstBean.setTopOffset(firstBackup.getTopOffset());
            firstBean.setBottomOffset(firstBackup.getBottomOffset());
            firstBean.setLeftOffset(firstBackup.getLeftOffset());
            firstBean.setRightOffset(firstBackup.getRightOffset());
            // the saved stitch reads these two, not the rects
            firstBean.setTopPosition(firstBackup.getTopPosition());
            firstBean.setBottomPosition(firstBackup.getBottomPosition());
        }
        if (secondBean != null && secondBackup != null) {
            secondBean.setCliped(secondBackup.isCliped());
            secondBean.setShowRect(new RectF(secondBackup.getShowRect()));
            secondBean.setImageRect(new Rect(secondBackup.getImageRect()));
            secondBean.setTopOffset(secondBackup.getTopOffset());
            secondBean.setBottomOffset(secondBackup.getBottomOffset());
            secondBean.setLeftOffset(secondBackup.getLeftOffset());
            secondBean.setRightOffset(secondBackup.getRightOffset());
            secondBean.setTopPosition(secondBackup.getTopPosition());
            secondBean.setBottomPosition(secondBackup.getBottomPosition());
        }

        // Clearing both backups makes any later call do nothing, so the snapshot is applied at
        // most once.
        firstBackup = null;
        secondBackup = null;
    }

    @Override
    public void initView() {
        clipContainer = findViewById(R.id.clip_container);
        cancelButton = findViewById(R.id.iv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        puzzleView = findViewById(R.id.puzzle_layout);
        guideView = findViewById(R.id.guide_view);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        restoreFromBackups();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The launching intent goes back as the result data; the backups are not applied,
                // so the edited bean values stand.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                break;
            case R.id.iv_cancel:
                restoreFromBackups();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whether the screen was confirmed or cancelled, releasing the guide view's resources
        // and clearing the puzzle view.
        guideView.releaseResources();
        puzzleView.clearPuzzle();
    }

    @Override
    public void loadData() {
        firstBean = (PuzzleBean) BaseApplication.takeCache("first");
        secondBean = (PuzzleBean) BaseApplication.takeCache("second");
        if (firstBean != null) {
            // Rect and RectF are copied rather than referenced, so later changes to the bean's
            // rects leave the snapshot intact.
            firstBackup = new PuzzleBean();
            firstBackup.setCliped(firstBean.isCliped());
            firstBackup.setShowRect(new RectF(firstBean.getShowRect()));
            firstBackup.setImageRect(new Rect(firstBean.getImageRect()));
            firstBackup.setTopOffset(firstBean.getTopOffset());
            firstBackup.setBottomOffset(firstBean.getBottomOffset());
            firstBackup.setLeftOffset(firstBean.getLeftOffset());
            firstBackup.setRightOffset(firstBean.getRightOffset());
            firstBackup.setTopPosition(firstBean.getTopPosition());
            firstBackup.setBottomPosition(firstBean.getBottomPosition());
        }
        if (secondBean != null) {
            secondBackup = new PuzzleBean();
            secondBackup.setCliped(secondBean.isCliped());
            secondBackup.setShowRect(new RectF(secondBean.getShowRect()));
            secondBackup.setImageRect(new Rect(secondBean.getImageRect()));
            secondBackup.setTopOffset(secondBean.getTopOffset());
            secondBackup.setBottomOffset(secondBean.getBottomOffset());
            secondBackup.setLeftOffset(secondBean.getLeftOffset());
            secondBackup.setRightOffset(secondBean.getRightOffset());
            secondBackup.setTopPosition(secondBean.getTopPosition());
            secondBackup.setBottomPosition(secondBean.getBottomPosition());
        }
        // Defaults to 0 when the launching intent carries no mode; the same value drives both the
        // puzzle and the guide.
        mode = getIntent().getIntExtra("mode", 0);
        // Posted so setupPuzzle runs after the view has been attached and measured, while the
        // guide animation below starts at once.
        puzzleView.post(new Runnable() {
            @Override
            public void run() {
                puzzleView.setupPuzzle(mode, firstBean, secondBean);
            }
        });

        guideView.setMode(mode);
        guideView.startAnimation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip;
    }
}
