/*
 * Lets the user pick an output format, a quality and a scaled size for an edited image, then
 * writes the image to a file and reports back through the activity held in the editor state.
 * loadData pulls that editor state and a puzzle bean from the application cache. It then runs
 * initCompressTypes before initParams, because initParams takes the first format as the default.
 * The format list, quality field and seek bar all write into one BitmapCompressBean, which
 * saveImage passes to the filter pipeline. After a successful save, the puzzle bean is refilled
 * with the new file's path and size, and both activities finish.
 */
package com.melladex.imageeditor.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.sticker.core.MixSticker;
import app.image.ScreenUtil;
import app.image.BitmapUtils;
import app.editor.core.FilterPipeline;
import app.editor.core.WatermarkFilter;
import app.editor.popup.FilterPopupWindow;
import app.editor.model.EditorState;
import app.filter.ui.CompressTypeAdapter;

import com.melladex.puzzle.R;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressTypeBean;
import com.xinlan.imageeditlibrary.dragon.MixView;
import com.melladex.imageeditor.views.FreedomView;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.dialogs.ProgressDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 压缩参数
 * 接收的图片可以是相册，也可以是本地加载的
 */
public class CompressParamsActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public Button saveButton;
    public TextView formatText;
    public TextView progressText;
    public TextView sizeText;
    public TextView infoText;
    public EditText qualityEdit;
    public TextView percentLabel;
    public SeekBar sizeSeekBar;
    public TextView labelText;

    public TextView titleText;//标题
    public FrameLayout bannerContainer;


    /**
     * Taken from the application cache in loadData; if it is missing, the screen closes before
     * anything else is set up.
     */
    public EditorState saveParams;//一系列保存处理相关的参数
    public PuzzleBean puzzleBean;


    //图片压缩类型；格式
    public List<BitmapCompressTypeBean> compressTypes;
    public CompressTypeAdapter typeAdapter;
    public FilterPopupWindow<CompressTypeAdapter.CompressTypeViewHolder> typePopup;

    /**
     * Size of the source image after the width and height ratios from the intent are applied; the
     * seek bar scales from these values.
     */
    public int originalWidth;
    public int originalHeight;

    /**
     * Last seek bar value that produced an accepted size; 0 means none has been accepted yet, so a
     * rejected move is then left where it is.
     */
    public int progress;//seekbar 进度
    /**
     * Width and height at the current accepted progress, also copied into compressBean.
     */
    public int scaledWidth;
    public int scaledHeight;

    /**
     * The single set of output parameters, edited by the format list, the quality field and the
     * seek bar, and handed to saveImage.
     */
    public BitmapCompressBean compressBean;
    public BitmapCompressTypeBean selectedType;//选中的类型


    @Override
    public void initView() {
        titleText = findViewById(R.id.tv_title);
        qualityEdit = findViewById(R.id.edt_quality);
        labelText = findViewById(R.id.text_label);
        percentLabel = findViewById(R.id.percentage_label);
        sizeSeekBar = findViewById(R.id.seek_bar_quality);
        progressText = findViewById(R.id.text_progress);
        sizeText = findViewById(R.id.text_size);
        infoText = findViewById(R.id.dimension_info_text);
        formatText = findViewById(R.id.format_text);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.button_back);
        bannerContainer = findViewById(R.id.banner_container);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        formatText.setOnClickListener(this);
        qualityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A value above 100 is clamped to 100 and the field is rewritten. That setText calls
            // this watcher again with "100", which passes unchanged, so the loop stops after one
            // round. An empty field keeps the previous quality.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    Integer integer = Integer.valueOf(str);
                    if (integer > 100) {
                        integer = 100;
                        qualityEdit.setText("100");
                    }
                    compressBean.setQuality(integer);
                }
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each side scales linearly with progress: a 4000x3000 image at progress 50 gives
                // 2000x1500.
                float x = (originalWidth / 100f) * progress;
                float y = (originalHeight / 100f) * progress;
                // Either side under 100 pixels is refused: for 1000x300, progress 30 gives 300x90,
                // so the bar jumps back to the last accepted value, and that setProgress fires
                // this listener again with a valid size.
                if (x < 100 || y < 100) {
                    Toast.makeText(activity, "图片尺寸过小", Toast.LENGTH_SHORT).show();
                    if (CompressParamsActivity.this.progress != 0) {
                        sizeSeekBar.setProgress(CompressParamsActivity.this.progress);
                    }
                    return;
                }
                CompressParamsActivity.this.progress = progress;
                scaledWidth = (int) x;
                scaledHeight = (int) y;
                sizeText.setText(scaledWidth + "X" + scaledHeight);
                compressBean.setWidth(scaledWidth);
                compressBean.setHeight(scaledHeight);
                progressText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 初始化压缩格式
     */
    public final void initCompressTypes() {
        // Order matters: index 0 (PNG) becomes the default in initParams, and adapter positions
        // index straight into this list.
        compressTypes = new ArrayList<>();
        compressTypes.add(new BitmapCompressTypeBean("png(保留透明度，做素材推荐)", Bitmap.CompressFormat.PNG, ".png"));
        compressTypes.add(new BitmapCompressTypeBean("jpg", Bitmap.CompressFormat.JPEG, ".jpg"));
        compressTypes.add(new BitmapCompressTypeBean("webp", Bitmap.CompressFormat.WEBP, ".webp"));

        typeAdapter = new CompressTypeAdapter(activity, compressTypes);
        typeAdapter.setListener(new CompressTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Picking a row updates the label, closes the popup opened in onClick and stores
                // the format on compressBean, so the save uses its compress format and suffix.
                formatText.setText(compressTypes.get(pos).getType());
                typePopup.dismiss();
                selectedType = compressTypes.get(pos);
                compressBean.setBitmapCompressTypeBean(selectedType);
            }
        });
    }

    /**
     * 初始化传递过来的初始化尺寸
     */
    public final void initParams() {
        Intent intent = getIntent();
        boolean isLocalFile = intent.getBooleanExtra("is_local_file", false);
        // Both ratios default to 1, so a caller that sends none keeps the image's own size.
        float widthRatio = intent.getFloatExtra("width_ratio", 1);
        float heightRatio = intent.getFloatExtra("height_ratio", 1);

        if (isLocalFile) {
            String imagePath = intent.getStringExtra("image_path");
            int[] bitmapSize;
            // Content URIs and plain file paths need different bound readers; both give width at
            // index 0 and height at index 1.
            if (imagePath.startsWith("content://")) {
                bitmapSize = BitmapUtils.getImageBounds(activity, imagePath);
            } else {
                bitmapSize = BitmapUtils.getFileImageBounds(activity, imagePath);
            }
            originalWidth = (int) (bitmapSize[0] * widthRatio);
            originalHeight = (int) (bitmapSize[1] * heightRatio);
        } else {
            int width = intent.getIntExtra("width", 0);
            int height = intent.getIntExtra("height", 0);
            originalWidth = (int) (width * widthRatio);
            originalHeight = (int) (height * heightRatio);
        }
        //初始化压缩参数
        compressBean = new BitmapCompressBean();
        //类型默认
        selectedType = compressTypes.get(0);
        compressBean.setBitmapCompressTypeBean(selectedType);
        //质量参数
        qualityEdit.setText("100");
        compressBean.setQuality(100);
        progressText.setText("100");
        //尺寸参数
        sizeText.setText(originalWidth + "X" + originalHeight);
        compressBean.setWidth(originalWidth);
        compressBean.setHeight(originalHeight);
        //初始化滑竿
        int startProgress = 100;
        // An image already under 100 pixels on a side cannot be scaled down, so the bar is
        // disabled and the full size set above is kept.
        if (originalWidth < 100 || originalHeight < 100) {
            sizeSeekBar.setEnabled(false);
        } else {
            if (originalWidth > originalHeight) {
                if (originalWidth > 2000) {
                    startProgress = (int) ((2000f / originalWidth) * 100);
                }
            } else {
                if (originalHeight > 2000) {
                    startProgress = (int) ((2000f / originalHeight) * 100);
                }
            }
            // When this changes the bar's value, the seek bar listener runs and overwrites the
            // size text and the width and height on compressBean with the scaled values.
            sizeSeekBar.setProgress(startProgress);
        }

    }

    /**
     * 保存生成的图片
     */
    public final void saveImage(final BitmapCompressBean bitmapCompressBean) {
        FilterPipeline filterPipeline = saveParams.getPipeline();
        String imagePath = saveParams.getImagePath();
        Bitmap originBitmap = saveParams.getBitmap();//背景
        MixView mixView = saveParams.getMixView();//混合模式
        FreedomView freedomView = saveParams.getFreedomView();//自由模式

        List<MixSticker> stickers = mixView.getBank();
        //替换增加水印效果
        WatermarkFilter waterMarkFilter = null;
        // When the mix view holds stickers, they are flattened into one bitmap and added to the
        // pipeline as a watermark filter, placed using the free view's size and matrix.
        if (stickers != null && stickers.size() > 0) {
            Bitmap mixBitmap = mixView.getMixStickerBitmap();
            int width = freedomView.getWidth();
            int height = freedomView.getHeight();
            Matrix matrix = freedomView.getMatrix();
            waterMarkFilter = new WatermarkFilter(mixBitmap, width, height, matrix);
            filterPipeline.addFilter(waterMarkFilter);
        }

        // Output goes into a cache folder under the app's external files directory, named by the
        // current time in milliseconds plus the chosen format's suffix.
        String path = getExternalFilesDir("").getAbsolutePath() + "/cache/";
        //保存为本地文件
        final String savePath = path + System.currentTimeMillis()
                + bitmapCompressBean.getBitmapCompressTypeBean().getSuffix();


        // The dialog is shown before the asynchronous save starts and is dismissed in the result
        // callback, whatever the outcome.
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showWhenResumed(this);

        Consumer<Boolean> result = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                dialog.dismissWhenResumed();
                if (isSuccess) {
                    // The width and height stored in the puzzle bean are read back from the saved
                    // file itself rather than taken from the requested size.
                    int[] size = BitmapUtils.getFileImageBounds(activity, savePath);

                    //修改原来的Bean 传递出去
                    puzzleBean.clear();
                    puzzleBean.setImageChange(true);
                    puzzleBean.setImagePath(savePath);
                    puzzleBean.setBitmapWidth(size[0]);
                    puzzleBean.setBitmapHeight(size[1]);

                    // This screen closes, and so does the activity held in the editor state, which
                    // is first given RESULT_OK.
                    finish();
                    saveParams.getActivity().setResult(RESULT_OK);
                    saveParams.getActivity().finish();
                } else {
                    // On failure the error is only logged; the dialog is already dismissed and the
                    // screen stays open for another try.
                    Log.e("EditActivity", "图片生成出错");
                }
            }
        };
        // Without an image path, the bitmap is saved directly, with the watermark applied first when
        // one was built. With a path, the pipeline reloads that file, applies its filters and saves.
        if (TextUtils.isEmpty(imagePath)) {
            if (waterMarkFilter != null) {
                Bitmap bitmap = waterMarkFilter.process(originBitmap);
                filterPipeline.saveBitmapAsync(bitmap, savePath,
                        bitmapCompressBean, result);
            } else {
                filterPipeline.saveBitmapAsync(originBitmap, savePath,
                        bitmapCompressBean, result);
            }
        } else {
            filterPipeline.applyAndSaveAsync(imagePath, savePath,
                    bitmapCompressBean, result);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_compress_params;
    }

    @Override
    public boolean useCustomStatusBarView() {
        return true;
    }

    @Override
    public void loadData() {
        // Both cached objects are required; if either is absent the screen closes before the
        // format list or the size parameters are built.
        saveParams = (EditorState) BaseApplication.takeCache("save_params");
        if (saveParams == null) {
            finish();
            return;
        }
        puzzleBean = (PuzzleBean) BaseApplication.takeCache("puzzle");
        if (puzzleBean == null) {
            finish();
            return;
        }
        //主体设置模块
        initCompressTypes();
        initParams();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.format_text:
                // A new popup is built on each tap, 200 by 90 dp, showing the shared format
                // adapter below the label; the adapter's click handler dismisses whichever popup
                // was built last.
                typePopup = new FilterPopupWindow<>(activity);
                typePopup.setSize(ScreenUtil.dp2px(activity, 200f), ScreenUtil.dp2px(activity, 90f));
                typePopup.setAdapter(typeAdapter);
                typePopup.showAsDropDown(formatText);
                break;
            case R.id.save_button:
                saveImage(compressBean);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the reference to the editor state once the screen is destroyed.
        if (saveParams != null) {
            saveParams = null;
        }
    }
}
