/*
 * Shows one saved image full screen in a zoomable view, with its pixel size, date added and file
 * path, and offers share, app market, feedback and a fun button. loadData sets the order:
 * loadImage reads the path and type extras first, because the posted work that reads MediaStore
 * and the image bounds uses imagePath. An interstitial ad may follow a second later, and a comment
 * prompt is considered on each visit after the first. Tapping the info area hides or shows the
 * info rows, with the toggle's selected state as the flag.
 */
package com.melladex.puzzle.ui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import app.audit.AuditChecker;
import app.image.BitmapUtils;

import com.melladex.jpeglib.load.LargeImageView;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.gm.GMInterstitialAdWrapper;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.utils.CommentDialogHelper;
import com.melladex.puzzle.utils.LargeBitmapDecoderFactory;
import com.melladex.puzzle.utils.MarketUtils;
import com.melladex.puzzle.utils.SaveUtils;
import com.melladex.puzzle.utils.ShareFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CommonImageActivity extends BaseActivity implements View.OnClickListener {
    public LargeImageView largeImage;
    public ImageView backButton;
    public TextView shareButton;
    public String imagePath;
    public TextView sizeText, dateText, pathText;
    public ImageView infoToggle;
    public TextView pathLabel, sizeLabel, dateLabel;
    public RelativeLayout marketLayout, feedbackLayout, funLayout;
    public ConstraintLayout infoLayout;
    public int imageType;

    /**
     * The stored count only moves from 0 to 1. On the first visit it is saved as 1 and no prompt
     * appears; on every later visit the comment helper is asked instead.
     */
    public final void checkShowComment() {
        int count = SaveUtils.getInt("show_result_count", 0);
        if (count > 0) {
            CommentDialogHelper.getInstance(CommonImageActivity.this).isShowComment();
        } else {
            count++;
            SaveUtils.putInt("show_result_count", count);
        }
    }

    public void toggleInfo() {
        // The toggle's selected state is the only record of whether the info rows are showing, so
        // each tap flips it and sets the four views to match.
        if (infoToggle.isSelected()) {
            infoToggle.setSelected(false);
            sizeLabel.setVisibility(View.GONE);
            dateLabel.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            pathText.setVisibility(View.GONE);
        } else {
            infoToggle.setSelected(true);
            sizeLabel.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            pathText.setVisibility(View.VISIBLE);
        }
    }

    public final void loadImage() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        imageType = intent.getIntExtra("type", 0);

        largeImage.setEnabled(true);
        largeImage.setVerticalScrollBarEnabled(false);
        largeImage.setHorizontalScrollBarEnabled(false);
        // The decoder factory reads the image at imagePath, so this must run after imagePath is
        // taken from the intent above.
        largeImage.setImage(new LargeBitmapDecoderFactory(imagePath, CommonImageActivity.this));

        // For type 1, both zoom limits return the incoming scale and the view is set to it, so the
        // image stays fixed at that one scale; other types install no hook.
        if (imageType == 1) {
            largeImage.setCriticalScaleValueHook(new LargeImageView.CriticalScaleValueHook() {
                @Override
                public float getMinScale(LargeImageView view, int imageWidth, int imageHeight, float scale) {
                    largeImage.setScale(scale);
                    return scale;
                }

                @Override
                public float getMaxScale(LargeImageView view, int imageWidth, int imageHeight, float scale) {
                    return scale;
                }
            });
        }
    }

    public final void loadImageInfo() {
        Uri uri;
        // From Android Q the path extra is used directly as a content Uri; below Q it is a file
        // path, which getMediaUri maps to a MediaStore Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = Uri.parse(imagePath);
        } else {
            uri = getMediaUri(imagePath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            return;
        }
        String[] projection = {
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATA
        };
        ContentResolver contentResolver = getContentResolver();

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        // An empty result means no MediaStore row matched, so the info fields stay as they were.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        String createTime = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

        pathText.setText(path);

        // DATE_ADDED holds seconds since the epoch, so it is scaled to milliseconds for Date; for
        // example, 60 becomes 60000.
        long timeLong = Long.parseLong(createTime) * 1000L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sd = simpleDateFormat.format(new Date(timeLong));
        dateText.setText(sd);

        cursor.close();
    }

    /**
     * Finds the MediaStore row whose _data column equals the file's absolute path and appends its
     * id to the collection Uri, so id 42 gives the collection Uri followed by /42. Column 0 of the
     * row is taken as the id. Returns null when the query yields no cursor or no matching row.
     */
    public Uri getMediaUri(String path, Uri uri) {
        String where = "_data=?";
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, where, new String[]{new File(path).getAbsolutePath()}, null);
        int mediaId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                mediaId = cursor.getInt(0);
            }
            cursor.close();
        } else {
            Log.d("uritest", "queryUriforAudio: uri为空 1");
            return null;
        }
        if (mediaId != -1) {
            uri = Uri.withAppendedPath(uri, String.valueOf(mediaId));
        } else {
            Log.d("uritest", "queryUriforAudio: uri为空 2");
            return null;
        }
        return uri;
    }

    /**
     * The showAd extra defaults to true, so the ad is skipped only when the caller passes false;
     * it is also gated on AuditChecker.isFeatureEnabled().
     */
    public final void showInterstitialAd() {
        boolean showAd = getIntent().getBooleanExtra("showAd", true);
        if (!showAd) {
            return;
        }
        if (AuditChecker.isFeatureEnabled()) {
            new GMInterstitialAdWrapper(this).show();
        }
    }

    public final void showRandomToast() {
        String[] text = {
                "感受到了呢，亲",
                "活力满满撸代码",
                "奖励程序员小哥一个鸡腿",
                "生死看淡，不服就再来一张"
        };
        Random random = new Random();
        // nextInt(4) yields 0 to 3, matching the four messages; changing the array size means
        // changing this bound too.
        int index = random.nextInt(4);
        Toast.makeText(activity, text[index] + "", Toast.LENGTH_SHORT).show();
        if (AuditChecker.isFeatureEnabled()) {
            new GMInterstitialAdWrapper(CommonImageActivity.this).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image;
    }

    @Override
    public void initView() {
        largeImage = findViewById(R.id.large_image);
        backButton = findViewById(R.id.btn_back);
        shareButton = findViewById(R.id.btn_share);
        sizeText = findViewById(R.id.size_text);
        dateText = findViewById(R.id.date_text);
        pathText = findViewById(R.id.path_text);
        infoToggle = findViewById(R.id.info_toggle);
        pathLabel = findViewById(R.id.path_label);
        sizeLabel = findViewById(R.id.size_label);
        dateLabel = findViewById(R.id.date_label);
        marketLayout = findViewById(R.id.layout_market);
        feedbackLayout = findViewById(R.id.layout_feedback);
        funLayout = findViewById(R.id.layout_fun);
        infoLayout = findViewById(R.id.info_layout);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        marketLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        funLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_layout:
                toggleInfo();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                ShareFileUtils.shareImage(activity, imagePath);
                break;
            case R.id.layout_market:
                MarketUtils.openMarket(activity);
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.layout_fun:
                showRandomToast();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        loadImage();
        // Posted so the MediaStore lookup and the bounds read run after loadImage has set
        // imagePath and the view is attached. The size shows as the two bounds joined by '*', for
        // example 1080*1920.
        largeImage.post(new Runnable() {
            @Override
            public void run() {
                loadImageInfo();
                int[] bounds = BitmapUtils.getImageBounds(activity, imagePath);
                sizeText.setText(bounds[0] + "*" + bounds[1]);
            }
        });
        // Waits one second, then shows the ad only if the screen is still in the foreground, so
        // leaving within that second skips it.
        largeImage.postDelayed(() -> {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                showInterstitialAd();
            }
        }, 1000);
        checkShowComment();
    }
}
