/*
 * Splits a cropped image into a three-by-three grid of equal squares and shows them in a
 * NinePhotoView. Next passes the tiles through the application cache to LoadingActivity. The
 * source and every tile are owned here and recycled in onDestroy, which also clears the picture
 * selector's image cache.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.BitmapUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.NinePhotoBean;
import com.melladex.puzzle.views.NinePhotoView;

import java.util.ArrayList;
import java.util.List;

public class NinePhotoActivity extends BaseActivity implements View.OnClickListener {

    public ImageView     backButton;
    public NinePhotoView photoView;
    public TextView      nextButton;

    public Bitmap sourceBitmap;
    /**
     * Nine tiles in row-major order, index i*3+j for row i and column j; null until loadData gets
     * past the crop check.
     */
    public List<NinePhotoBean> photoBeans;

    @Override public void initView() {
        backButton = findViewById(R.id.nine_photo_back);
        photoView = findViewById(R.id.nine_photo_view);
        nextButton = findViewById(R.id.next_button);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_nine_photo;
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button: {
                startLoadingWithPhotos();
            }
            break;

            case R.id.nine_photo_back: {
                finish();
            }
            break;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // 清除照片选择器缓存
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());

        // 回收源图像
        recycleBitmap(sourceBitmap);

        // 回收九宫格切块图像
        if (photoBeans != null) {
            for (NinePhotoBean photoBean :
                    photoBeans) {
                recycleBitmap(photoBean.mBitmap);
            }
        }
    }

    @Override public void loadData() {
        Intent intent = getIntent();
        LocalMedia localMedia = intent.getParcelableExtra("data");
        // Only the cropped path is used; an empty one means there is nothing to split, so the
        // screen closes.
        String imagePath = localMedia.getCutPath();
        if (TextUtils.isEmpty(imagePath)){
            Toast.makeText(activity, "裁剪异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        photoBeans = new ArrayList<>();
        sourceBitmap = BitmapUtils.loadFile(imagePath);

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        // 裁剪原图
        // 1 2 3
        // 4 5 6
        // 7 8 9
        int cutSeg = sourceWidth / 3;
        // The square side comes from the width alone, so the height must be at least three sides
        // for createBitmap to stay in bounds. A 1080-wide image gives 360-pixel tiles at x and y
        // of 0, 360 and 720; at width 1081 the last pixel column is dropped.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // 逐行，逐列切割
                Bitmap subBit = Bitmap.createBitmap(sourceBitmap,
                                                          j * cutSeg,
                                                          i * cutSeg,
                                                          cutSeg,
                                                          cutSeg);
                NinePhotoBean photoBean = new NinePhotoBean();
                photoBean.mBitmap = subBit;
                photoBeans.add(photoBean);
            }
        }

        photoView.setNinePhotoBeans(photoBeans);
    }

    /**
     * Null-safe and repeatable, since bitmaps already recycled are skipped.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public final void startLoadingWithPhotos() {
        // photoBeans stays null when loadData returned early, so nothing is sent.
        if (photoBeans == null) {
            return;
        }
        // The list travels through the application cache under this key rather than in the intent;
        // the extra type is 2, and the result returns under LoadingActivity's request code.
        BaseApplication.putCache("ningPhotoBean",photoBeans);

        Intent intent = new Intent(activity, LoadingActivity.class);
        intent.putExtra("type",2);

        startActivityForResult(intent,LoadingActivity.Companion.getRequestCode());
    }
}
