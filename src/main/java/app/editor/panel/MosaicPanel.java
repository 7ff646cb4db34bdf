/*
 * Lets the user paint a mosaic over the image shown in a FreedomView. On apply, the painted layer
 * is rendered onto the source bitmap and recorded as a filter. bindFreedomView captures the source
 * bitmap and its on-screen rectangle, passes them to the drawing view, and builds the first
 * pixel-style brush texture from an ARGB_8888 working copy. The pixel and blur buttons rebuild
 * that texture off the main thread, and an image picked from the gallery can replace it. Apply
 * runs MosaicApplyTask, which hands the result and its filter to the listener. bindFreedomView
 * must run before the mode or apply buttons are used.
 */
package app.editor.panel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.umeng.analytics.MobclickAgent;
import com.melladex.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.melladex.imageeditor.modules.mosaic.MosaicUtil;
import com.melladex.imageeditor.views.FreedomView;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.core.FilterView;
import app.editor.core.WatermarkFilter;
import app.image.BitmapUtils;
import app.mosaic.BitmapUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MosaicPanel implements EditPanel, View.OnClickListener {

    private Context context;
    private FilterView listener;
    /**
     * An ARGB_8888 copy of sourceBitmap, used only as input when building textures. hide recycles
     * it and sets it to null, and bindFreedomView makes a new one.
     */
    private Bitmap workingBitmap;
    /**
     * The bitmap the FreedomView held when bound. The final render draws onto it, and gallery
     * images are scaled to its size.
     */
    private Bitmap sourceBitmap;

    private LayoutInflater inflater;
    private ViewGroup container;

    private View rootView;
    private boolean visible;

    private ImageView cancelButton, applyButton, eraserButton, pixelButton, blurButton;
    private TextView undoButton, redoButton, pickImageButton;
    /**
     * The three mode buttons are cleared together, so only one of them is highlighted at a time.
     */
    private List<ImageView> modeButtons = new ArrayList<>();
    private DrawMosaicViewNew mosaicView;
    private FreedomView freedomView;
    private SeekBar widthBar;

    public MosaicPanel(Context context, ViewGroup parent) {
        this.context = context;
        container = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        initState();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.panel_mosaic, container, false);
        cancelButton = rootView.findViewById(R.id.mosaic_cancel);
        undoButton = rootView.findViewById(R.id.panel_undo);
        redoButton = rootView.findViewById(R.id.panel_redo);
        applyButton = rootView.findViewById(R.id.button_panel_apply);
        eraserButton = rootView.findViewById(R.id.mosaic_eraser);
        pixelButton = rootView.findViewById(R.id.mosaic_pixel);
        blurButton = rootView.findViewById(R.id.mosaic_blur);
        pickImageButton = rootView.findViewById(R.id.mosaic_pick_image);
        mosaicView = rootView.findViewById(R.id.mosaic_view);
        widthBar = rootView.findViewById(R.id.mosaic_width_bar);
        modeButtons.add(eraserButton);
        modeButtons.add(pixelButton);
        modeButtons.add(blurButton);

        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        pixelButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);

        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider progress becomes the brush width unchanged. bindFreedomView sets it to
                // 30.
                mosaicView.setMosaicBrushWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initState() {

    }

    public void show() {
        if (!visible) {
            container.addView(rootView);
            visible = true;
        }
        if (listener != null) {
            listener.show();
        }

        // Each show highlights pixel mode again, but the current texture is not rebuilt.
        clearModeSelection();
        pixelButton.setSelected(true);
    }

    @Override
    public void hide() {
        if (visible) {
            container.removeView(rootView);
            visible = false;
        }
        if (listener != null) {
            listener.clearFilters();
        }
        // Setting the field to null after recycling keeps a later hide from touching the freed
        // bitmap again.
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
    }

    public void clearModeSelection() {
        for (ImageView view : modeButtons) {
            view.setSelected(false);
        }
    }

    //权限相关
    private void requestPermissionsAndPick(Activity activity) {
        // 获取权限，跳转到相册
        PermissionUtils.showPermissionDialog(activity, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean success) {
                // When permission is granted, the image gallery opens with request code 3, which
                // handleGalleryResult matches. When it is denied, a dialog is shown instead.
                // context must be an Activity for either cast.
                if (success) {
                    PictureSelector.create((Activity) context)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(3);
                } else {
                    PermissionDialogUtil.showPermissionDialog((Activity) context, "缺少权限，请前往手机设置开启");
                }
            }

            @Override
            public void refuse() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void setListener(FilterView listener) {
        this.listener = listener;
    }

    /**
     * Captures the source bitmap and where it sits on screen, creates the working copy, and starts
     * the first pixel texture build.
     */
    public void bindFreedomView(FreedomView view) {
        freedomView = view;
        sourceBitmap = view.getBitmap();
        RectF rect = freedomView.getRectF();
        // mapRect overwrites rect with its bounds after the view's matrix. For example,
        // 0,0,100,100 under a 2x scale becomes 0,0,200,200.
        freedomView.getMatrix().mapRect(rect);
        mosaicView.setBaseBitmap(sourceBitmap, rect);
        // The copy is made immutable (isMutable is false) and serves only as input for building
        // textures.
        workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        applyMosaic(workingBitmap, 0);

        mosaicView.setOnStateChangeListener(new DrawMosaicViewNew.OnStateChangeListener() {
            @Override
            public void onOperateStateChanged(boolean undoable, boolean redoable) {
                undoButton.setSelected(undoable);
                redoButton.setSelected(redoable);
            }
        });

        // Setting progress to 30 fires the slider listener when the value changes, which sets the
        // brush width.
        widthBar.setProgress(30);
        pixelButton.setSelected(true);
    }

    // type 0 pixelates, any other type blurs
    private void applyMosaic(final Bitmap sourceBitmap, final int type) {
        // Emits the type once, builds the texture on an IO thread, and delivers it on the main
        // thread to the drawing view. Errors are only printed, so the previous texture stays in
        // place.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(type);
            }
        }).map(new Function<Integer, Bitmap>() {
            @Override
            public Bitmap apply(Integer integer) throws Exception {
                // A type of 0 builds the pixel texture, and any other value builds the blur
                // texture.
                return integer.intValue() == 0 ? MosaicUtil.createPixelMosaic(sourceBitmap) : MosaicUtil.createBlurMosaic(sourceBitmap);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        mosaicView.setMosaicResource(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Renders the painted layer onto sourceBitmap in the background, then passes the result to the
     * listener on the main thread.
     */
    class MosaicApplyTask extends AsyncTask<Void, Void, Bitmap> {

        Bitmap cacheBitmap;
        WatermarkFilter renderer;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            cacheBitmap = mosaicView.getCacheBitmap();
            int widgetWidth = freedomView.getWidth();
            int widgetHeight = freedomView.getHeight();
            Matrix matrix = freedomView.getMatrix();
            // The same WatermarkFilter instance that processes sourceBitmap here is later recorded
            // as the filter, built from the drawing cache, the FreedomView size and its matrix.
            renderer = new WatermarkFilter(cacheBitmap, widgetWidth, widgetHeight, matrix);
            return renderer.process(sourceBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If there is no result or no listener, nothing is applied, but the panel still hides.
            if (bitmap != null && listener != null) {
                listener.update(bitmap);
                listener.addFilter(renderer);
            }
            hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mosaic_cancel:
                // The drawing view is reset before hiding, so cancelled strokes do not remain.
                mosaicView.reset();
                hide();
                break;
            case R.id.button_panel_apply:
                //mosaic模块,打个友盟点点
                MobclickAgent.onEvent(context, "event_mosaic");
                // With no strokes painted, the panel hides without starting the background render.
                if (mosaicView.getMosaicCount() == 0) {
                    hide();
                    return;
                }

                new MosaicApplyTask().execute();
                break;
            case R.id.panel_undo:
                // Undo runs only when the last state said it was possible. Both flags are then
                // read again from the drawing view.
                if (undoButton.isSelected()) {
                    mosaicView.undo();
                    undoButton.setSelected(mosaicView.canUndo());
                    redoButton.setSelected(mosaicView.canRedo());
                }
                break;
            case R.id.panel_redo:
                if (redoButton.isSelected()) {
                    mosaicView.redo();
                    undoButton.setSelected(mosaicView.canUndo());
                    redoButton.setSelected(mosaicView.canRedo());
                }
                break;
            case R.id.mosaic_eraser:
                clearModeSelection();
                eraserButton.setSelected(true);
                // The eraser mode calls eraseAll on the drawing view and leaves the texture
                // unchanged.
                mosaicView.eraseAll();
                break;
            case R.id.mosaic_pixel:
                clearModeSelection();
                pixelButton.setSelected(true);
                // The pixel and blur buttons both rebuild the texture from the working copy, using
                // types 0 and 1.
                applyMosaic(workingBitmap, 0);
                break;
            case R.id.mosaic_blur:
                clearModeSelection();
                blurButton.setSelected(true);
                applyMosaic(workingBitmap, 1);
                break;
            case R.id.mosaic_pick_image:
                clearModeSelection();
                // With no break, this case falls through into default, which only breaks.
                Activity activity = (Activity) context;
                requestPermissionsAndPick(activity);
            default:
                break;
        }
    }

    //处理相册选择的逻辑
    public void handleGalleryResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result other than OK, such as a cancelled pick, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used.
                LocalMedia media = selectList.get(0);
                String path;
                // The path is chosen by how the item was processed. A crop without compression
                // uses the crop path, any compressed item uses the compressed path, and an
                // untouched item uses its own path.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }

                // The picked image is scaled to the source bitmap's width and height, so the new
                // texture matches the image the user paints on.
                Bitmap galleryBitmap = BitmapUtil.scale(BitmapUtils.loadBitmap(context, path),sourceBitmap.getWidth(),sourceBitmap.getHeight());
                mosaicView.setMosaicResource(galleryBitmap);
                break;
        }
    }
}
