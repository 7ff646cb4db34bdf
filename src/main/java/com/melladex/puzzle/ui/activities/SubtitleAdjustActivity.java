/*
 * Lets the user set a subtitle band on the first selected image, then passes every selected image
 * on to PuzzleActivity. loadData reads the media list and mode from the intent, decodes the first
 * item into a bitmap for SubtitleView, and builds one PuzzleBean per item with its path and size.
 * On confirm the band's top and bottom are written to every bean except the first, the list is
 * cached under "puzzle_list", and PuzzleActivity is started with the same mode. The decoded bitmap
 * belongs to this activity and is recycled in onDestroy.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.BitmapUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.views.SubtitleView;

import java.util.ArrayList;

// 字幕位置和大小调整
public class SubtitleAdjustActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView confirmButton;
    public SubtitleView subtitleView;
    /**
     * Read from the "mode" extra with 2 as the default, and forwarded unchanged to PuzzleActivity.
     */
    public int mode;
    public ArrayList<LocalMedia> selectedMedia;
    /**
     * Decoded from the first selected item only; recycled in onDestroy.
     */
    public Bitmap bitmap;
    public ArrayList<PuzzleBean> puzzleBeans;


    @Override
    public void initView() {
        //初始化控件
        backButton = findViewById(R.id.subtitle_back_button);
        confirmButton = findViewById(R.id.confirm_button);
        subtitleView = findViewById(R.id.subtitle_view);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_back_button:
                //返回
                finish();
                break;
            case R.id.confirm_button:
                //获取字幕的位置
                float[] floats = subtitleView.getRange();
                // With no range the click does nothing and the screen stays open.
                if (floats == null) {
                    return;
                }
                //0:top;1:bottom
                float top = floats[0];
                // Index 0 is the band's top and index 1 its bottom.
                float bottom = floats[1];
                //把数据填进puzzle beam里，通过循环跳过第一个
                for (int i = 0; i < puzzleBeans.size(); i++) {
                    // Only beans from index 1 onward get the band, so with a single selected image
                    // no position is set.
                    if (i == 0) {
                        continue;
                    }
                    PuzzleBean puzzleBean = puzzleBeans.get(i);
                    puzzleBean.setTopPosition(top);
                    puzzleBean.setBottomPosition(bottom);
                }
                //把数据放入缓存
                BaseApplication.putCache("puzzle_list", puzzleBeans);
                //跳转到PuzzleActivity.class页面
                Intent intent = new Intent(activity, PuzzleActivity.class);
                //传递模式
                intent.putExtra("mode", mode);
                // The bean list travels through the application cache, while only the mode goes in
                // the intent.
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from
                // PuzzleActivity does not return here.
                finish();
                break;
        }
    }

    //页面销毁时
    @Override
    public void onDestroy() {
        super.onDestroy();
        //bitmap不为空时直接释放资源
        if (bitmap != null && !bitmap.isRecycled()) {
            // recycle frees the pixel memory; the isRecycled check above keeps it from being
            // recycled twice.
            bitmap.recycle();
        }
    }

    @Override
    public void loadData() {
        //获取选择的图片
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 2);
        // The list must be non-null and non-empty, since the next step reads its first item.
        selectedMedia = (ArrayList<LocalMedia>) intent.getSerializableExtra("data");
        //把选择的图片根据路径生成位图
        bitmap = BitmapUtils.loadBitmap(this, selectedMedia.get(0).getPath());
        //为字幕添加图片，显示出图像
        subtitleView.setBitmap(bitmap);
        //puzzle队列为空
        puzzleBeans = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            PuzzleBean puzzleBean = new PuzzleBean();
            //获取图片的宽高
            int bitmapWidth = media.getWidth();
            int bitmapHeight = media.getHeight();
            // The limit is strict and applies to either side: 6000 by 8000 is flagged, 6000 by
            // 6000 is not.
            if (bitmapWidth > 6000 || bitmapHeight > 6000) {
                puzzleBean.setBigPicture(true);
            }
            puzzleBean.setImagePath(media.getPath());
            // Image path and original path start out equal.
            puzzleBean.setOriginalPath(media.getPath());
            puzzleBean.setBitmapWidth(bitmapWidth);
            puzzleBean.setBitmapHeight(bitmapHeight);
            //添加到puzzleBeans队列
            puzzleBeans.add(puzzleBean);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_subtitle_adjust;
    }

}
