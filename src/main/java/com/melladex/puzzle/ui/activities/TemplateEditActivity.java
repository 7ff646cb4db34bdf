package com.melladex.puzzle.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.dialog.TemplateMenuDialog;
import app.data.RecordRepository;
import app.image.BitmapUtils;
import app.tasks.TaskExecutors;
import app.template.media.TemplateLoader;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.RecordBean;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;
import com.melladex.puzzle.dialogs.ProgressDialog;
import com.melladex.puzzle.utils.FileUtils;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.LogUtils;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;
import com.melladex.puzzle.views.TemplateView;

import java.io.File;
import java.util.List;

/**
 * 上传图片进行拼图
 */
public class TemplateEditActivity extends BaseActivity implements View.OnClickListener {

    public TemplateLoader templateLoader;
    public ImageView backButton;
    public TemplateView templateView;
    public TextView generateButton;
    public TemplatePuzzleBean templatePuzzleBean;


    /**
     * Packs the template detail as a serializable extra, and loadData reads it back under the same
     * key, so any caller can open the editor with this single call.
     */
    public static void startActivity(Context context, TemplateDetailBean templateDetailBean) {
        Intent starter = new Intent(context, TemplateEditActivity.class);
        // The key must match the one read in loadData.
        starter.putExtra("key_data", templateDetailBean);
        context.startActivity(starter);
    }

    /**
     * Hands the bean to the view and routes each slot tap by whether the slot already has an
     * image; every action runs only after requestPermissionFor reports a grant.
     */
    public final void bindTemplate(TemplatePuzzleBean templatePuzzleBean) {
        templateView.setTemplatePuzzleBean(templatePuzzleBean);
        templateView.setOperateCallback(new TemplateView.ImageClickListener() {
            @Override
            public void onImageClick(int index) {
                // TextUtils.isEmpty counts null as empty, so a slot with no sticker path at all is
                // also treated as unfilled and goes straight to the picker.
                boolean isEmpty = TextUtils.isEmpty(templatePuzzleBean.getImageInfos().get(index).getStickerPath());
                if (isEmpty) {
                    requestPermissionFor(() -> pickImageForSlot(index));
                } else {
                    // A filled slot gets a menu instead: clip re-crops the current image, and
                    // replace picks a new one for the same index.
                    TemplateMenuDialog dialog = new TemplateMenuDialog(activity);
                    dialog.setCallback(new TemplateMenuDialog.Callback() {
                        @Override
                        public void onClip() {
                            requestPermissionFor(() -> cropImageForSlot(index));
                        }

                        @Override
                        public void onReplace() {
                            requestPermissionFor(() -> pickImageForSlot(index));
                        }
                    });
                    dialog.show();
                }

            }
        });
    }


    /**
     * Counts slots whose sticker path is empty; with none, generation starts at once, otherwise
     * the user confirms first, e.g. 4 slots with 1 filled gives count 3 in the message. A null
     * bean or empty slot list returns silently, which also covers a tap before loading finishes.
     */
    public final void confirmGenerate() {
        if (templatePuzzleBean == null) return;
        List<ImageInfo> imageInfos = templatePuzzleBean.getImageInfos();
        if (imageInfos == null || imageInfos.size() == 0) return;
        int count = 0;
        for (ImageInfo info : imageInfos) {
            if (TextUtils.isEmpty(info.getStickerPath()))
                count++;
        }
        if (count == 0) {
            generateTemplate();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("您还有" + count + "张贴图未选择，确认生成吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        generateTemplate();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    /**
     * Opens the gallery for one image with cropping locked to the slot's proportions, e.g. a
     * 600x400 slot gives a 3:2 crop box, then stores the cropped file as the slot's sticker.
     */
    public void pickImageForSlot(final int index) {
        ImageInfo imageInfo = templatePuzzleBean.getImageInfos().get(index);

        UCrop.Options options = new UCrop.Options();
        // Caps the bitmap size the crop screen works with at 3000.
        options.setMaxBitmapSize(3000);
        // PictureSelector takes the crop settings from these options once they are given, so the
        // slot's aspect ratio goes in here too.
        options.withAspectRatio(imageInfo.getWidth(), imageInfo.getHeight());

        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isEnableCrop(true)
                .hideBottomControls(false)
                .basicUCropConfig(options)
                .withAspectRatio(imageInfo.getWidth(), imageInfo.getHeight())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result leaves the slot unchanged and only shows a toast.
                        if (result == null || result.size() == 0) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Decoding the sticker bitmap runs on the background executor, and the
                        // redraw is posted back because views may only be touched on the UI
                        // thread.
                        runInBackground(() -> {
                            // The cut path is used, not the original, so the slot gets the cropped
                            // file.
                            String cutPath = result.get(0).getCutPath();
                            imageInfo.setStickerPath(cutPath);
                            imageInfo.updateStickerBitmap();
                            TemplateEditActivity.this.runOnUiThread(() -> templateView.invalidate());
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * Holds the slot index across the UCrop round trip, since the result comes back through
     * onActivityResult with no index of its own.
     */
    public int selectedIndex;

    //裁剪选中图片
    public void cropImageForSlot(int index) {
        selectedIndex = index;
        String stickerPath = templatePuzzleBean.getImageInfos().get(index).getStickerPath();
        // size[0] and size[1] are used below as width and height.
        int[] size = BitmapUtils.getImageBounds(this, stickerPath);

        // Slots reached through the clip menu already have a path, so this check only matters when
        // the method is called some other way.
        if (TextUtils.isEmpty(stickerPath)) {
            Toast.makeText(activity, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.fromFile(new File(stickerPath));
        String cachePath = FileUtils.getCachePath(this);
        // Each crop writes a new file in the cache directory, named by the current time in
        // milliseconds.
        Uri destination = Uri.fromFile(new File(cachePath, System.currentTimeMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        LogUtils.d("max:" + Math.max(size[0], size[1]));
        options.setMaxBitmapSize(Math.max(size[0], size[1]));
        UCrop.of(uri, destination)
                .withAspectRatio(size[0], size[1])
                .withOptions(options)
                .start(this);
    }

    /**
     * Asks for camera and both storage permissions with an explanation, and runs the action only
     * on success; a failed request points the user to settings, and refuse does nothing.
     */
    public final void requestPermissionFor(Runnable runnable) {
        PermissionUtils.showPermissionDialog(this, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean success) {
                if (success) {
                    runnable.run();
                } else {
                    PermissionDialogUtil.showPermissionDialog(activity, "缺少权限，请前往手机设置开启");
                }

            }

            @Override
            public void refuse() {

            }
        }, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * All background work shares one executor, so callers must post any view updates back to the
     * UI thread themselves.
     */
    public final void runInBackground(Runnable runnable) {
        TaskExecutors.getBackgroundExecutor().execute(runnable);
    }


    //生成拼图
    public final void generateTemplate() {
        // Needs only the storage permissions. The bean reaches LoadingActivity through the
        // application cache under "templatePuzzleBean", not as an intent extra, and the result
        // comes back through onActivityResult.
        PermissionUtils.showPermissionDialog(this, "存储权限:存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean success) {
                if (success) {
                    BaseApplication.putCache("templatePuzzleBean", templatePuzzleBean);
                    Intent intent = new Intent(activity, LoadingActivity.class);
                    // Type 1 is passed as is to LoadingActivity.
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, LoadingActivity.Companion.getRequestCode());
                } else {
                    PermissionDialogUtil.showPermissionDialog(activity, "缺少权限，请前往手机设置开启");
                }
            }

            @Override
            public void refuse() {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /**
     * Saves a history entry for a generated image with the current time, its path and type 5.
     */
    public final void recordGeneratedImage(String path) {
        RecordBean recordBean = new RecordBean();
        recordBean.setTime(System.currentTimeMillis());
        recordBean.setPath(path);
        recordBean.setType(5);
        RecordRepository.INSTANCE.saveRecord(recordBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_edit2;
    }


    @Override
    public void initView() {
        // The back button closes the editor, and the generate button goes through confirmGenerate.
        backButton = findViewById(R.id.iv_back);
        templateView = findViewById(R.id.template_view);
        generateButton = findViewById(R.id.tv_generate);

        backButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The three checks below are separate ifs, not else-ifs; each matches its own request and
        // result pair. A successful crop updates the slot saved in selectedIndex off the UI
        // thread, then redraws.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            runInBackground(() -> {
                Uri resultUri = UCrop.getOutput(data);
                String imagePath = resultUri.getPath();
                ImageInfo imageInfo = templatePuzzleBean.getImageInfos().get(selectedIndex);
                imageInfo.setStickerPath(imagePath);
                imageInfo.updateStickerBitmap();
                runOnUiThread(() -> templateView.invalidate());
            });
        }

        // This branch does not check the request code, so any RESULT_ERROR reaching this activity
        // prints the crop error.
        if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        }

        // LoadingActivity returns the saved image path in the "path" extra; it is recorded in
        // history and then shown in CommonImageActivity.
        if (requestCode == LoadingActivity.Companion.getRequestCode()
                && resultCode == Activity.RESULT_OK) {

            String imagePath = data.getStringExtra("path");
            recordGeneratedImage(imagePath);

            Intent intent = new Intent(activity, CommonImageActivity.class);
            intent.putExtra("path", imagePath);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_generate:
                confirmGenerate();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateView != null) {
            templateView.releaseRenderer();
        }
        if (templateLoader != null) {
            // Cancelling stops a load still in progress from reporting back to a destroyed
            // activity.
            templateLoader.cancel();
        }
        if (templatePuzzleBean != null) {
            templatePuzzleBean.release();
        }
    }

    @Override
    public void loadData() {
        // A missing extra closes the editor at once, because nothing can be shown without a
        // template.
        TemplateDetailBean data = (TemplateDetailBean) getIntent().getSerializableExtra("key_data");
        if (data == null) {
            finish();
            return;
        }
        templateLoader = new TemplateLoader(data);
        templateLoader.setListener(new TemplateLoader.LoadCallback() {
            // One progress dialog per listener: it is shown when loading starts and dismissed when
            // loading ends, whatever the outcome.
            ProgressDialog progressDialog = new ProgressDialog();

            @Override
            public void onStart() {
                progressDialog.showWhenResumed(TemplateEditActivity.this);
            }

            @Override
            public void onLoaded(boolean success, TemplatePuzzleBean bean) {
                progressDialog.dismissWhenResumed();
                // A failed load closes the editor after a toast, so no code below ever runs
                // against a null bean.
                if (!success) {
                    Toast.makeText(activity, "资源下载出错", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The bean is assigned before binding, so slot clicks and confirmGenerate see the
                // loaded template.
                templatePuzzleBean = bean;
                bindTemplate(bean);
            }
        });
        templateLoader.start();
    }
}
