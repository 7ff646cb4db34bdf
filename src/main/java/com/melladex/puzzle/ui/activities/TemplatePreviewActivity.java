/*
 * Lets the user fill the image slots of a puzzle template and render the result to a file.
 * loadData takes the TemplatePuzzleBean from the application cache and loads its resources behind
 * a progress dialog; only after that are slot taps wired on the TemplateView. A tap on an empty
 * slot (mode -1) requests permissions and opens the gallery, while a filled slot offers replace or
 * clip through a menu dialog. Each slot's state lives in its LocationInfo: mode 0 draws the picked
 * LocalMedia, and mode 1 draws the path of a later crop. Generating loads resources again, renders
 * without stickers, saves the bitmap, records it and opens the saved image.
 */
package com.melladex.puzzle.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.data.RecordRepository;
import app.dialog.TemplateMenuDialog;
import app.template.media.BitmapSaver;
import app.template.media.TemplateLoader;
import app.template.media.TemplateRenderer;
import com.melladex.puzzle.dialogs.ProgressDialog;
import com.melladex.puzzle.utils.FileUtils;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.LogUtils;
import com.melladex.puzzle.utils.ToastUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.LocationInfo;
import com.melladex.puzzle.bean.RecordBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;
import com.melladex.puzzle.views.TemplateView;

import java.io.File;
import java.util.List;

public class TemplatePreviewActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TemplateView templateView;
    public TextView generateButton;
    /**
     * Holds all slot state. The view, the picker listener and onActivityResult all read and change
     * its LocationInfo list by slot index.
     */
    public TemplatePuzzleBean puzzle;
    //当前选中的图片索引
    public int currentIndex;
    /**
     * 从相册选择图片并按该位置的比例裁剪
     */
    public void pickImage(int index) {
        LocationInfo info = puzzle.getLocationInfos().get(index);
        UCrop.Options options = new UCrop.Options();
        // Limits the bitmap decoded for cropping to 3000 pixels on its larger side.
        options.setMaxBitmapSize(3000);
        // PictureSelector takes the crop settings from these options once they are given.
        options.withAspectRatio(info.getWidth(), info.getHeight());
        // One image only, cropped at the slot's own width-to-height ratio, so a 300x200 slot gets
        // a 3:2 crop.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isEnableCrop(true)
                .hideBottomControls(false)
                .basicUCropConfig(options)
                .withAspectRatio(info.getWidth(),info.getHeight())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty result leaves the slot unchanged and only shows a toast.
                        if (result == null || result.size() == 0) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Picking sets mode 0, so a later clip starts again from this new original
                        // rather than from an older crop file. setNeedRefresh plus invalidate make
                        // the view redraw the slot.
                        LocationInfo info = puzzle.getLocationInfos().get(index);
                        info.setLocalMedia(result.get(0));
                        info.setMode(0);
                        info.setNeedRefresh(true);
                        templateView.invalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    //二次裁剪已选择的图片
    public void cropImage(int index) {
        // Stored before the crop starts because the result comes back through onActivityResult.
        // That method gets only request and result codes and reads the slot from this field.
        currentIndex = index;
        LocationInfo info = puzzle.getLocationInfos().get(index);
        LocalMedia localMedia = info.getLocalMedia();

        int width = localMedia.getWidth();
        int height = localMedia.getHeight();

        LogUtils.d("width:" + width);
        LogUtils.d("height:" + height);
        Uri sourceUri;
        // Mode 0 crops the picked original; any other mode crops the previous crop output, so
        // repeated clips build on each other.
        if (info.getMode() == 0) {
            if (localMedia == null) {
                Toast.makeText(activity, "请先选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            String path = localMedia.getPath();
            // From Android 10 (API 29) the media path is parsed as a URI string; before that it is
            // treated as a plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sourceUri = Uri.parse(path);
            }else {
                sourceUri = Uri.fromFile(new File(path));
            }
        } else {
            String clipPath = info.getClipPath();
            if (TextUtils.isEmpty(clipPath)) {
                Toast.makeText(activity, "请先选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            sourceUri = Uri.fromFile(new File(clipPath));
        }
        String cachePath = FileUtils.getCachePath(activity);
        // A millisecond timestamp name gives each crop its own file in the cache directory, so a
        // re-crop never writes over the clip file it reads from.
        Uri desUri= Uri.fromFile(new File(cachePath,System.currentTimeMillis()+".jpg"));

        UCrop.Options options = new UCrop.Options();
        LogUtils.d("max:"+Math.max(width, height));
        // The limit is the larger media dimension. For example, 4000x3000 gives 4000, so the crop
        // is not decoded below the source size. The ratio is the slot's, as when the image was picked.
        options.setMaxBitmapSize(Math.max(width, height));
        UCrop.of(sourceUri,desUri)
                .withAspectRatio(info.getWidth(),info.getHeight())
                .withOptions(options)
                .start(TemplatePreviewActivity.this);
    }

    /**
     * Runs only after resources load. loadData calls it on success alone, so after a failed load
     * the slots do not respond to taps.
     */
    public final void setupTemplateClicks() {
        templateView.setTemplatePuzzleBean(puzzle);
        templateView.setOperateCallback(new TemplateView.ImageClickListener() {
            @Override
            public void onImageClick(final int locationIndex) {
                LocationInfo info = puzzle.getLocationInfos().get(locationIndex);
                // Mode -1 marks a slot with no image yet, so the tap goes straight to picking.
                // Otherwise the menu chooses between replace, which picks again, and clip, which
                // crops.
                if(info.getMode()==-1){
                    //还未选择图片
                    requestPermissionThenEdit(locationIndex, 0);
                }else {
                    TemplateMenuDialog dialog = new TemplateMenuDialog(activity);
                    dialog.setCallback(new TemplateMenuDialog.Callback() {
                        @Override
                        public void onReplace() {
                            requestPermissionThenEdit(locationIndex, 0);
                        }

                        @Override
                        public void onClip() {
                            requestPermissionThenEdit(locationIndex, 1);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * RxPermissions' request emits one boolean that is true only when every listed permission is
     * granted. A mode of 0 then picks a new image, and any other value crops the current one.
     */
    public final void requestPermissionThenEdit(final int index, final int mode) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(bool -> {
                    if (bool) {
                        if (mode == 0) {
                            pickImage(index);
                        } else {
                            cropImage(index);
                        }
                    } else {
                        ToastUtils.show(activity, "缺少权限，请前往手机设置开启");
                    }
                });
    }

    /**
     * Resources are loaded again before rendering. The dialog stays up through loading, rendering
     * and saving, and each end path (load failure, save, save error) dismisses it.
     */
    public final void generatePuzzle(){
        ProgressDialog loadingDialog = new ProgressDialog();
        loadingDialog.showWhenResumed(this);

        TemplateLoader resourceLoader = new TemplateLoader(puzzle.getDetail());
        resourceLoader.puzzleBean = puzzle;
        resourceLoader.setListener(new TemplateLoader.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(boolean success, TemplatePuzzleBean bean) {
                if (!success){
                    loadingDialog.dismissWhenResumed();
                    Toast.makeText(activity, "资源下载出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                TemplateRenderer drawer = new TemplateRenderer(activity, puzzle);
                // Renders with stickers turned off, so the saved image omits them.
                drawer.setStickersVisible(false);
                BitmapSaver saver = new BitmapSaver(activity, drawer);
                // The saver reports from its worker thread; the dialog and the next screen need
                // the main thread.
                saver.setCallback(new BitmapSaver.SaveCallback() {
                    @Override
                    public void call(String path) {
                        runOnUiThread(() -> onSaved(path));
                    }

                    public void onSaved(String path) {
                        LogUtils.d("回调");
                        loadingDialog.dismissWhenResumed();
                        // The record is written before the path check; the result screen opens
                        // only when the saver returns a non-empty path.
                        saveRecord(path);
                        if (!TextUtils.isEmpty(path)){
                            final Intent intent = new Intent(activity, CommonImageActivity.class);
                            intent.putExtra("path",path);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError() {
                        // A save error only closes the dialog; no message is shown.
                        runOnUiThread(loadingDialog::dismissWhenResumed);
                    }
                });
                saver.renderAndSave();
            }
        });
        resourceLoader.start();
    }

    /**
     * Stores a record with the current time, the saved path and a type code of 5 through
     * RecordRepository.
     */
    public final void saveRecord(String result) {
        RecordBean recordBean=new RecordBean();
        recordBean.setTime(System.currentTimeMillis());
        recordBean.setPath(result);
        recordBean.setType(5);
        RecordRepository.INSTANCE.saveRecord(recordBean);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        templateView = findViewById(R.id.template_view);
        generateButton = findViewById(R.id.generate_button);
        backButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // With no cached puzzle there is nothing to show, so the screen closes at once.
        puzzle =(TemplatePuzzleBean) BaseApplication.takeCache("template");
        if (puzzle ==null){
            finish();
            return;
        }
        ProgressDialog loadingDialog = new ProgressDialog();
        loadingDialog.showWhenResumed(this);
        TemplateLoader resourceLoader = new TemplateLoader(puzzle.getDetail());
        resourceLoader.puzzleBean = puzzle;
        resourceLoader.setListener(new TemplateLoader.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(boolean success, TemplatePuzzleBean bean) {
                // Unlike in generatePuzzle, the dialog closes as soon as loading ends, before the
                // success check.
                loadingDialog.dismissWhenResumed();
                if (!success){
                    Toast.makeText(activity, "资源下载出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                setupTemplateClicks();
            }
        });
        resourceLoader.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_preview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.generate_button:
                confirmGenerateIfIncomplete();
                break;
        }
    }

    /**
     * Counts slots with no LocalMedia and asks for confirmation when any are empty. With 4 slots
     * and 1 picked, empty is 3 and the dialog names 3 missing images. A null or empty slot list
     * does nothing.
     */
    public final void confirmGenerateIfIncomplete() {
        if (puzzle==null){
            return;
        }
        List<LocationInfo> locationInfos = puzzle.getLocationInfos();
        if (locationInfos ==null||locationInfos.size()==0){
            return;
        }
        int empty =0;
        for (LocationInfo info : locationInfos) {
            LocalMedia localMedia = info.getLocalMedia();
            if (localMedia ==null){
                empty++;
            }
        }
        if (empty!=0){
            new AlertDialog.Builder(activity)
                    .setMessage("您还有"+empty+"张贴图未选择，确认生成吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            generatePuzzle();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }else {
            generatePuzzle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only UCrop results from cropImage land here; gallery picks arrive through pickImage's
        // listener. The output path becomes the slot's clip path, and mode 1 makes the view draw
        // it instead of the original.
        if(resultCode==Activity.RESULT_OK && requestCode==UCrop.REQUEST_CROP){
            final Uri resultUri = UCrop.getOutput(data);
            String path = resultUri.getPath();
            LocationInfo info = puzzle.getLocationInfos().get(currentIndex);
            info.setClipPath(path);
            info.setMode(1);
            info.setNeedRefresh(true);
            templateView.invalidate();
        }else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the TemplateView's renderer after the superclass teardown, when the view was
        // found.
        if (templateView!=null){
            templateView.releaseRenderer();
        }
    }
}
