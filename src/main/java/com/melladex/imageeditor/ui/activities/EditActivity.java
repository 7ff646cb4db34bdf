/*
 * Runs a single-image editor that shows the working bitmap in freedomView, with a MixView sticker
 * and text layer above it, and opens one tool panel at a time. The "type" extra picks the source:
 * a cached puzzle entry, a cached sticker bitmap, an image path, or a blank canvas. Each panel is
 * created on its first click and gets a callback. That callback sets editState and currentTool,
 * swaps the toolbars, hides or restores overlay views, records filters in editHistory and replaces
 * currentBitmap. Finishing either caches the editor state and opens CompressParamsActivity,
 * returns a sticker bitmap to the caller, or restarts this activity as a blank-canvas editor
 * carrying the cutout result.
 */
package com.melladex.imageeditor.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.BitmapUtils;
import app.edit.tools.EditIds;
import app.editor.core.FilterPipeline;
import app.editor.core.FilterView;
import app.editor.core.ImageFilter;
import app.editor.core.WatermarkFilter;
import app.editor.panel.ColorAdjustPanel;
import app.editor.panel.CropTool;
import app.editor.panel.CutoutPanel;
import app.editor.panel.BeautyTool;
import app.editor.panel.FilterPanel;
import app.editor.panel.FlipPanel;
import app.editor.panel.GpuAdjustPanel;
import app.editor.panel.EditPanel;
import app.editor.panel.ImagePickTool;
import app.editor.panel.MosaicPanel;
import app.editor.panel.PaintPanel;
import app.editor.panel.RotatePanel;
import app.editor.panel.StickerPanel;
import app.editor.panel.StickerEditPanel;
import app.editor.panel.TextStickerPanel;
import app.filter.ui.AssetImageAdapter;
import app.editor.model.EditorState;
import app.sticker.bean.TextStickerOptionBean;
import app.sticker.core.MixSticker;
import app.sticker.TextSticker;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.dragon.MixView;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;
import com.melladex.imageeditor.views.FreedomView;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * loadData reads views that initView looks up, such as freedomView, nextButton and
 * canvasContainer, so initView has to run before it.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mainToolbar shows while no panel is open and confirmToolbar shows while one is;
     * setToolsVisible always flips the two together.
     */
    public RelativeLayout mainToolbar, confirmToolbar;

    /**
     * rotateView replaces freedomView on screen only while the rotate panel is open; it gets the
     * bitmap and freedomView's rect in that panel's show.
     */
    public RotateImageView rotateView;
    public ConstraintLayout rootLayout;

    public FrameLayout frameContainer;
    /**
     * canvasContainer's laid-out size is the fallback canvas size in createBlankBitmap when the
     * intent gives no positive width and height.
     */
    public FrameLayout canvasContainer;

    /**
     * freedomView is the main preview. Its rect and matrix seed the crop box and the rotate
     * preview, and applyStickers uses its size and matrix when it flattens the stickers.
     */
    public FreedomView freedomView;

    /**
     * gpuImageView is hidden in loadData and made visible only by the effect and GPU adjust panels
     * to preview GPUImage filters on currentBitmap.
     */
    public GPUImageView gpuImageView;

    /**
     * mixView holds added stickers and text. A non-empty bank makes applyStickers composite them
     * and makes confirmExit ask before leaving.
     */
    public MixView mixView;

    public CropImageView cropView;

    /**
     * The tool buttons open panels by id in onClick, and the ids do not follow the panel names:
     * doodle_layout opens beauty, adjust_layout_2 opens paint, draw_layout opens text stickers,
     * frame_layout opens mosaic, text_layout opens flip, blur_layout opens color adjust, and
     * background_layout opens the image picker.
     */
    public RelativeLayout backgroundLayout, rotateLayout, cropLayout, textLayout, effectLayout, stickerLayout, drawLayout,
            adjustLayout2, frameLayout, doodleLayout, blurLayout, adjustLayout, textureLayout, cutoutLayout;
    public TextView cancelButton, nextButton;


    /**
     * editState is 0 when no tool is open. Each panel's show sets its own code and its clearFilters
     * sets 0 again: 1 sticker, 2 text sticker, 3 paint, 4 rotate, 5 crop, 6 beauty, 7 effect, 8
     * GPU adjust, 9 mosaic, 10 color adjust, 11 cutout, 12 image pick, 13 flip. editType comes
     * from the "type" extra: 0 puzzle image, 1 sticker bitmap returned to the caller, 2 cutout, 3
     * blank canvas.
     */
    public int editState,editType;

    /**
     * Set by each panel's show and read by onBackPressed, which calls hide on it whenever
     * editState is non-zero. A panel whose show sets editState has to set currentTool in the same
     * call.
     */
    public EditPanel currentTool;

    /**
     * currentBitmap is the shared working image. Panels receive it in onClick and hand back a
     * replacement through update. Crop, rotate, paint, GPU adjust, mosaic and the image picker
     * recycle the old one first, and onDestroy recycles it unless editType is 1.
     */
    public Bitmap currentBitmap;
    /**
     * Created in loadData after the source is chosen. Most panels append to it through addFilter,
     * the image picker clears it, confirmExit checks its count, and saveAndOpenCompress hands it
     * on inside EditorState.
     */
    public FilterPipeline editHistory;

    /**
     * imagePath is non-null only for images loaded from a path. It is cleared when the picker
     * returns a bitmap, and saveAndOpenCompress uses it to choose between the local-file extras
     * and the width and height extras.
     */
    public String imagePath;

    /**
     * Each panel field stays null until its button is first clicked. onActivityResult skips any
     * panel that is still null.
     */
    public FilterPanel effectTool;
    public RotatePanel rotateTool;
    public FlipPanel flipTool;
    public CutoutPanel cutoutTool;
    public ColorAdjustPanel colorAdjustTool;
    public ImagePickTool backgroundTool;
    public StickerPanel stickerTool;
    public TextStickerPanel textStickerTool;
    public PaintPanel paintTool;
    public BeautyTool beautyTool;
    public CropTool cropTool;
    public MosaicPanel mosaicTool;
    public GpuAdjustPanel gpuAdjustTool;

    /**
     * Taken from the "puzzle" cache entry for editType 0 and put back under the same key in
     * finishEditing. For editType 3 it is never assigned, so null is what gets cached.
     */
    public PuzzleBean puzzleBean;

    /**
     * The size of the bitmap as first loaded or picked, before later edits. saveAndOpenCompress
     * divides the current size by it, so a 1000x800 image cropped to 500x400 gives ratios of 0.5
     * and 0.5.
     */
    public int loadedWidth, loadedHeight;

    /**
     * Created on the first sticker tap and reused after that. onBackPressed checks isAttached to
     * decide whether Back only closes it.
     */
    public StickerEditPanel stickerEditor;

    /**
     * Text edits go only into mixView. addFilter and update(Bitmap) do nothing, so text never
     * enters editHistory or changes currentBitmap, and it is composited only by applyStickers.
     */
    public final void initTextStickerTool() {
        textStickerTool = new TextStickerPanel(activity, rootLayout);
        textStickerTool.setListener(new TextStickerPanel.EditCallback() {
            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void add(TextStickerOptionBean callback) {
                // Each confirmed text option becomes a new text item on the sticker layer.
                mixView.addText(callback);
            }

            @Override
            public void show() {
                currentTool = textStickerTool;
                editState = 2;
                setToolsVisible(true);
                // Stickers are hidden while text editing is open and shown again in clearFilters.
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update() {
                // Changing a text item's style only needs a redraw of mixView.
                mixView.invalidate();
            }

            @Override
            public void addFilter(ImageFilter filter) {

            }

            @Override
            public void update(Bitmap image) {

            }

        });
    }

    /**
     * The color adjust panel hides both freedomView and the sticker layer while it is open and
     * sends its result back through update. Its filters are appended to editHistory.
     */
    public final void initColorAdjustTool() {
        colorAdjustTool = new ColorAdjustPanel(activity, rootLayout);
        colorAdjustTool.setListener(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                freedomView.setVisibility(View.VISIBLE);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void show() {
                currentTool = colorAdjustTool;
                editState = 10;
                setToolsVisible(true);
                // freedomView and the stickers are hidden while this panel is open and shown again
                // in clearFilters.
                freedomView.setVisibility(View.GONE);
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap image) {
                // The adjusted bitmap becomes the working image and is shown at once in
                // freedomView.
                currentBitmap = image;
                freedomView.setBitmap(currentBitmap);
            }

        });
    }

    /**
     * When the bank is empty or null, the same source bitmap is returned. Otherwise mixView
     * renders all stickers into one bitmap, which WatermarkFilter receives together with
     * freedomView's width, height and matrix, and the result of process is returned.
     */
    public Bitmap applyStickers(Bitmap source) {
        final List<MixSticker> bank = mixView.getBank();
        if (bank != null && bank.size() > 0) {
            Bitmap stickers = mixView.getMixStickerBitmap();
            int viewWidth = this.freedomView.getWidth();
            int viewHeight = this.freedomView.getHeight();
            Matrix matrix = this.freedomView.getMatrix();
            WatermarkFilter watermarkFilter = new WatermarkFilter(stickers, viewWidth, viewHeight, matrix);
            return watermarkFilter.process(source);
        }
        return source;
    }

    /**
     * 保存并且开启压缩参数页面
     */
    public final void saveAndOpenCompress() {
        // Bundles the live bitmap, history, path and both views into one EditorState object, which
        // is left in the application cache under "save_params".
        final EditorState saveParams=new EditorState();
        saveParams.setActivity(this);
        saveParams.setBitmap(currentBitmap);
        saveParams.setPipeline(editHistory);
        saveParams.setImagePath(imagePath);
        saveParams.setMixView(mixView);
        saveParams.setFreedomView(freedomView);
        BaseApplication.putCache("save_params",saveParams);

        final Intent intent = new Intent(activity, CompressParamsActivity.class);
        // A path means the file can be read again by path. Without one, only the current pixel
        // size is passed.
        if (!TextUtils.isEmpty(imagePath)) {
            intent.putExtra("is_local_file", true);
            intent.putExtra("image_path", imagePath);
        } else {
            intent.putExtra("is_local_file", false);
            intent.putExtra("width", currentBitmap.getWidth());
            intent.putExtra("height", currentBitmap.getHeight());
        }

        // Float division: a 2000-wide current bitmap over a loadedWidth of 1000 gives 2.0. If
        // loadedWidth is 0, the result is Infinity or NaN, not an exception.
        final float widthRatio = currentBitmap.getWidth() * 1f / loadedWidth;
        final float heightRatio = currentBitmap.getHeight() * 1f / loadedHeight;

        intent.putExtra("width_ratio", widthRatio);
        intent.putExtra("height_ratio", heightRatio);

        startActivity(intent);
    }

    public final void loadImage(final String path, final boolean scale) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The single emitted value just carries the scale flag into map.
                e.onNext(scale);
            }
        }).map(new Function<Boolean, Bitmap>() {
            @Override
            public Bitmap apply(Boolean aBoolean) throws Exception {
                Bitmap bitmap;
                boolean isContentUri=path.startsWith("content://");
                if (aBoolean) {
                    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // For example, a 1080x2340 display bounds the scaled load to 540x1170.
                    final int maxWidth = displayMetrics.widthPixels / 2;
                    final int maxHeight = displayMetrics.heightPixels / 2;
                    if (isContentUri) {
                        bitmap = BitmapUtils.loadScaled(activity, path, maxWidth, maxHeight);
                    } else {
                        bitmap = BitmapUtils.loadScaledFile(activity, path, maxWidth, maxHeight);
                    }
                } else {
                    if (isContentUri) {
                        bitmap = BitmapUtils.loadBitmap(activity, path);
                    } else {
                        bitmap = BitmapUtils.loadFile(path);
                    }
                }
                return bitmap;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                if (bitmap == null) {
                    Toast.makeText(activity, "图片地址出错", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The previous image is recycled once freedomView no longer shows it.
                final Bitmap previous = currentBitmap;
                currentBitmap = bitmap;
                // The swap is posted to freedomView's queue. The old bitmap is recycled only after
                // setBitmap has pointed the view at the new one.
                freedomView.post(new Runnable() {
                    @Override
                    public void run() {
                        // setReset is called before setBitmap here, as in the crop, rotate and
                        // picker callbacks, which also replace the image outright.
                        freedomView.setReset(true);
                        freedomView.setBitmap(currentBitmap);
                        if (previous != null && !previous.isRecycled()) {
                            previous.recycle();
                        }


                        // For the cutout flow, the cutout panel opens by itself through the normal
                        // click path. onClick still ignores the click if another panel is open.
                        if (editType == 2) {
                            cutoutLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    cutoutLayout.performClick();
                                }
                            });
                        }


                    }
                });
                // These run before the posted runnable, so loadedWidth and loadedHeight already
                // describe the new image when it is displayed.
                loadedWidth = currentBitmap.getWidth();
                loadedHeight = currentBitmap.getHeight();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An exception thrown while decoding ends the activity after a toast.
                Toast.makeText(activity, "文件损坏", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }



    /**
     * Type 0 and type 3 cache the puzzle entry and open the compress screen. Type 1 flattens the
     * stickers onto the image, caches the result as "sticker" and returns RESULT_OK with the
     * incoming intent. Type 2 caches the cutout bitmap and starts a fresh type-3 editor, whose
     * createBlankBitmap adds that bitmap to its sticker layer. Any other type does nothing.
     */
    public final void finishEditing() {
        switch (editType) {
            case 0:
            case 3:
                BaseApplication.putCache("puzzle",puzzleBean );
                saveAndOpenCompress();
                break;
            case 1:
                // With no stickers this is currentBitmap itself, which is why onDestroy does not
                // recycle currentBitmap for type 1.
                Bitmap sticker = applyStickers(currentBitmap);
                BaseApplication.putCache("sticker",sticker );
                setResult(Activity.RESULT_OK,getIntent());
                finish();
                break;
            case 2:
                BaseApplication.putCache("sticker",currentBitmap);
                // Clearing the field stops onDestroy from recycling the bitmap that was just
                // handed to the next editor through the cache.
                currentBitmap = null;
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("type", 3); // 抠图完成跳转到编辑页面
                // The saved ids go with the new editor so that its loadData can restore them
                // through EditIds.setIds.
                intent.putExtra("ids", EditIds.getSavedIds());
                startActivity(intent);

                finish();
                break;
        }
    }

    /**
     * true means a panel is open, so the confirm bar replaces the main bar; false restores the
     * main bar.
     */
    public void setToolsVisible(boolean visible) {
        if (visible) {
            mainToolbar.setVisibility(View.GONE);
            confirmToolbar.setVisibility(View.VISIBLE);
        } else {
            mainToolbar.setVisibility(View.VISIBLE);
            confirmToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves at once when nothing would be lost. Only stickers in the bank or filters in
     * editHistory bring up the confirmation dialog.
     */
    public void confirmExit() {
        List<MixSticker> bank = mixView.getBank();
        if ((bank != null && bank.size() > 0) || editHistory.getFilterCount() > 0) {
            new AlertDialog
                    .Builder(activity)
                    .setMessage("编辑尚未保存，确定要离开吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            finish();
        }
    }


    @Override
    public void initView() {
        rootLayout = findViewById(R.id.root_layout);
        freedomView = findViewById(R.id.imagePreview);
        mainToolbar = findViewById(R.id.main_toolbar);
        cancelButton = findViewById(R.id.cancel_button);
        nextButton = findViewById(R.id.next_button);
        mixView = findViewById(R.id.sabv);
        confirmToolbar = findViewById(R.id.confirm_toolbar);
        rotateView = findViewById(R.id.rotate_view);
        cropView = findViewById(R.id.cropImageView);
        gpuImageView = findViewById(R.id.gpu_filter_view);
        canvasContainer = findViewById(R.id.canvas_container);
        frameContainer = findViewById(R.id.frameViewContainer);
        backgroundLayout = findViewById(R.id.background_layout);
        rotateLayout = findViewById(R.id.rotate_layout);
        cropLayout = findViewById(R.id.crop_layout);
        textLayout = findViewById(R.id.text_layout);
        effectLayout = findViewById(R.id.effect_layout);
        stickerLayout = findViewById(R.id.sticker_layout);
        drawLayout = findViewById(R.id.draw_layout);
        adjustLayout2 = findViewById(R.id.adjust_layout_2);
        frameLayout = findViewById(R.id.frame_layout);
        doodleLayout = findViewById(R.id.doodle_layout);
        blurLayout = findViewById(R.id.blur_layout);
        adjustLayout = findViewById(R.id.adjust_layout);
        textureLayout = findViewById(R.id.texture_layout);
        cutoutLayout = findViewById(R.id.cutout_layout);

        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        adjustLayout2.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        doodleLayout.setOnClickListener(this);
        effectLayout.setOnClickListener(this);
        blurLayout.setOnClickListener(this);
        adjustLayout.setOnClickListener(this);
        textureLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        cutoutLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);


        mixView.setOnItemClick(new MixView.OnItemClickListener() {
            @Override
            public void onItemClick(MixSticker item) {
                if (stickerEditor == null) {
                    stickerEditor = new StickerEditPanel(activity, rootLayout);
                }
                stickerEditor.bindItem(item);
                // The hint shows only for items whose type is 0, and only when editing a sticker
                // that will be returned to the caller.
                stickerEditor.setHintVisible(item.getType() == 0 && editType == 1);
                // A new listener is set on every tap, so the callbacks always refer to the item
                // that was tapped last.
                stickerEditor.setActionListener(new StickerEditPanel.ActionListener() {
                    @Override
                    public void onEditText(MixSticker item) {
                        // The cast requires the tapped item to be a TextSticker. Its style
                        // preloads the text panel before that panel opens.
                        TextSticker textItem = (TextSticker) item;
                        textStickerTool.bindOption(textItem.getStyle());
                        textStickerTool.show();
                    }

                    @Override
                    public void onUpdate() {
                        mixView.invalidate();
                    }

                    @Override
                    public void confirm() {
                        mixView.invalidate();
                    }
                });
                stickerEditor.attach();
            }

            @Override
            public void onBlankClick() {
                // Tapping empty space closes the sticker editor if it exists.
                if (stickerEditor != null) stickerEditor.detach();
            }
        });
    }

    /**
     * First moves any cached "sticker" bitmap, such as a cutout result, onto the sticker layer. It
     * then builds the canvas off the main thread. A positive width and height give a bitmap filled
     * with color; otherwise a new ARGB_8888 bitmap the size of canvasContainer is used, which
     * starts fully transparent.
     */
    public final void createBlankBitmap(final int width, final int height, final int color) {
        Bitmap sticker = (Bitmap) BaseApplication.takeCache("sticker");
        if (sticker != null && !sticker.isRecycled()) {
            mixView.addImage(sticker);
        }
        // just(0) only serves to run the bitmap creation in map on the io scheduler.
        Observable.just(0).map(new Function<Object, Bitmap>() {
            @Override
            public Bitmap apply(Object obj) throws Exception {
                Bitmap bitmap;
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(color);
                    canvas.save();
                } else {
                    bitmap = Bitmap.createBitmap(canvasContainer.getWidth(), canvasContainer.getHeight(), Bitmap.Config.ARGB_8888);
                }
                return bitmap;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                currentBitmap = bitmap;
                freedomView.setBitmap(bitmap);
                // The blank canvas is the baseline size for later compress ratios.
                loadedWidth = currentBitmap.getWidth();
                loadedHeight = currentBitmap.getHeight();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each request code belongs to one panel: 1 image pick, 2 sticker, 3 mosaic, 4 effect, 6
        // sticker editor, 110 text sticker fonts. Only RESULT_OK is forwarded, and a panel that was never
        // created is skipped.
        if (resultCode == RESULT_OK && stickerTool != null && requestCode == 2) {
            stickerTool.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && mosaicTool != null && requestCode == 3) {
            mosaicTool.handleGalleryResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && stickerEditor != null && requestCode == 6) {
            stickerEditor.handleStickerResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 4 && effectTool != null) {
            effectTool.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 1 && backgroundTool != null) {
            backgroundTool.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == 110 && textStickerTool != null) {
            textStickerTool.onOperate(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the sticker or text panel is open, Back first closes an attached sticker editor
        // and leaves the panel open.
        if (editState == 1 && stickerEditor != null && stickerEditor.isAttached()) {
            stickerEditor.detach();
            return;
        }
        if (editState == 2 && stickerEditor != null && stickerEditor.isAttached()) {
            stickerEditor.detach();
            return;
        }

        // With a panel open, Back hides it and clears currentTool. With none open, leaving goes
        // through the same check as the cancel button.
        if (editState != 0) {
            currentTool.hide();
            currentTool = null;
        } else {
            confirmExit();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while any panel is open, including cancel and next, so only one panel
        // is ever active.
        if (editState != 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.crop_layout:
                if (cropTool == null) {
                    initCropTool();
                }
                // The crop panel works on cropView with the current bitmap. The crop callback's
                // show places the box over freedomView's rect.
                cropTool.setCropTarget(cropView, currentBitmap);
                cropTool.show();
                break;
            case R.id.doodle_layout:
                if (beautyTool == null) {
                    initBeautyTool();
                }
                beautyTool.setSource(currentBitmap);
                beautyTool.show();
                break;
            case R.id.adjust_layout_2:
                if (paintTool == null) {
                    initPaintTool();
                }
                paintTool.setSourceView(freedomView);
                paintTool.show();
                break;
            case R.id.rotate_layout:
                if (rotateTool == null) {
                    initRotateTool();
                }
                rotateTool.setImage(rotateView, currentBitmap);
                rotateTool.show();
                break;
            case R.id.draw_layout:
                if (textStickerTool == null) {
                    initTextStickerTool();
                }
                // reset is called before show, so opening from the toolbar starts a new text entry
                // rather than editing an earlier one.
                textStickerTool.reset();
                textStickerTool.show();
                break;
            case R.id.sticker_layout:
                if (stickerTool == null) {
                    initStickerTool();
                }
                stickerTool.setSourceBitmap(currentBitmap);
                stickerTool.show();
                break;
            case R.id.frame_layout:
                if (mosaicTool == null) {
                    initMosaicTool();
                }
                mosaicTool.bindFreedomView(freedomView);
                mosaicTool.show();
                break;
            case R.id.text_layout:
                // Unlike the other panels, the flip panel is rebuilt on every click instead of
                // being kept in its field.
                initFlipTool();
                flipTool.setOriginalBitmap(currentBitmap);
                flipTool.show();
                break;
            case R.id.effect_layout:
                if (effectTool == null) {
                    initEffectTool();
                }
                effectTool.setSourceBitmap(currentBitmap);
                effectTool.show();
                break;
            case R.id.adjust_layout:
            case R.id.texture_layout:
                if (gpuAdjustTool == null) {
                    initGpuAdjustTool();
                }
                gpuAdjustTool.setSourceBitmap(currentBitmap);
                // Both buttons share one GPU adjust panel; only the value passed to
                // selectAdjustment differs.
                gpuAdjustTool.selectAdjustment(v.getId() == R.id.adjust_layout ? 3 : 4);
                gpuAdjustTool.show();
                break;
            case R.id.cutout_layout:
                if (cutoutTool == null) {
                    initCutoutTool();
                }
                // Cutout is bound to freedomView itself rather than to currentBitmap.
                cutoutTool.attachTo(freedomView);
                cutoutTool.show();
                break;
            case R.id.blur_layout:
                if (colorAdjustTool == null) {
                    initColorAdjustTool();
                }
                colorAdjustTool.setBitmap(currentBitmap);
                colorAdjustTool.show();
                break;
            case R.id.background_layout:
                if (backgroundTool == null) {
                    initBackgroundTool();
                }
                backgroundTool.setBitmap(currentBitmap);
                backgroundTool.show();
                break;
            case R.id.cancel_button:
                confirmExit();
                break;
            case R.id.next_button:
                finishEditing();
                break;

        }
    }


    @Override
    public void onDestroy() {
        // Releases the sticker layer, then recycles bitmaps this editor owns. For type 1 the
        // working bitmap may be the object returned to the caller, so it is kept.
        super.onDestroy();
        if (mixView != null) {
            mixView.release();
        }
        if (currentBitmap != null && !currentBitmap.isRecycled() && editType != 1) {
            currentBitmap.recycle();
        }
        // The cached sticker is kept for type 1, where it is the returned result, and for type 2,
        // where the next editor reads it. For other types it is recycled.
        Bitmap saved = (Bitmap) BaseApplication.takeCache("sticker");
        if (saved != null && !saved.isRecycled()) {
            if (editType != 1 && editType != 2) {
                saved.recycle();
            }
        }

    }

    @Override
    public void loadData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Intent intent = getIntent();
        editType = intent.getIntExtra("type", 0);
        EditIds.setIds(this, intent.getIntArrayExtra("ids"));
        switch (editType) {
            case 1:
                // Types 0 and 2 load the image asynchronously, but here it is shown synchronously,
                // so the loaded size is known at once.
                currentBitmap = (Bitmap) BaseApplication.takeCache("sticker");
                freedomView.setBitmap(currentBitmap);
                loadedWidth = currentBitmap.getWidth();
                loadedHeight = currentBitmap.getHeight();
                break;
            case 0:
                puzzleBean = (PuzzleBean) BaseApplication.takeCache("puzzle");
                imagePath = puzzleBean.getImagePath();
                loadImage(imagePath, true);
                break;
            case 2:
                nextButton.setText("下一步");
                imagePath = intent.getStringExtra("image_path");
                loadImage(imagePath, true);
                break;
            case 3:
                // Posted so canvasContainer has been laid out before createBlankBitmap may read
                // its size.
                canvasContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing extra gives 0, which sends createBlankBitmap to the
                        // container-size fallback.
                        final int width = intent.getIntExtra("width", 0);
                        final int height = intent.getIntExtra("height", 0);
                        final int color = intent.getIntExtra("color", 0);
                        createBlankBitmap(width, height, color);
                    }
                });
                break;
        }
        // This is created after the switch but before any async load callback can run on the main
        // thread, so panels opened from those callbacks see a non-null history.
        editHistory = new FilterPipeline();
        gpuImageView.setVisibility(View.GONE);
    }

    /**
     * The picker can return either a path or a bitmap. A path resets the ids to defaults, clears
     * history and reloads through loadImage. A bitmap recycles the old image, clears history,
     * restores the saved ids and shows the bitmap directly. onDismiss closes the panel state as
     * clearFilters does elsewhere.
     */
    public final void initBackgroundTool() {
        backgroundTool = new ImagePickTool(activity, rootLayout);
        backgroundTool.setListener(new ImagePickTool.Listener() {
            @Override
            public void onImagePicked(String path, boolean scaled) {
                // 重新加载
                if (!TextUtils.isEmpty(path)) {
                    // 重置环境
                    EditIds.setIds(activity, EditIds.getDefaultIds());
                    // 清空历史记录
                    editHistory.clearFilters();
                    // 加载图片
                    imagePath = path;
                    // The picker's scaled flag becomes loadImage's scale flag, which decides
                    // whether decoding is capped at half the screen size.
                    loadImage(path, scaled);
                }
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                // Without a path, saveAndOpenCompress sends the bitmap's width and height instead
                // of the local-file extras.
                imagePath = null;
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                // 清空历史记录
                editHistory.clearFilters();
                // 重置选择到的环境
                EditIds.setIds(activity, EditIds.getSavedIds());
                currentBitmap = bitmap;

                // 完成图片选择
                freedomView.setReset(true);
                freedomView.setBitmap(bitmap);
                // The new image becomes the baseline for the compress ratios.
                loadedWidth = currentBitmap.getWidth();
                loadedHeight = currentBitmap.getHeight();
            }

            @Override
            public void onDismiss() {
                editState = 0;
                setToolsVisible(false);
            }

            @Override
            public void show() {
                currentTool = backgroundTool;
                editState = 12;
                setToolsVisible(true);
            }
        });
    }


    /**
     * Beauty results come back through update, and the panel's filters are appended to
     * editHistory. The sticker layer is hidden only while the panel is open.
     */
    public final void initBeautyTool() {
        beautyTool = new BeautyTool(this, rootLayout);
        beautyTool.setEditor(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void show() {
                currentTool = beautyTool;
                editState = 6;
                setToolsVisible(true);
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap image) {
                currentBitmap = image;
                freedomView.setBitmap(currentBitmap);
            }

        });
    }

    /**
     * While the crop panel is open, cropView overlays freedomView with a box that starts at the
     * image's on-screen rect and matrix, and touch on freedomView is off. onRatioSelected refits
     * the box to that same rect for the chosen aspect. update recycles the old image and resets
     * the view for the cropped one.
     */
    public final void initCropTool() {
        cropTool = new CropTool(this, rootLayout);
        cropTool.setListener(new CropTool.CropListener() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                freedomView.setCanTouch(true);
                cropView.setVisibility(View.GONE);
                editState = 0;
                setToolsVisible(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRatioSelected(float scale) {
                // The ratio box is fitted inside the image's displayed rect, not inside cropView's
                // current box.
                final RectF rect = freedomView.getRectF();
                cropView.setRatioCropRect(rect, scale);
            }

            @Override
            public void show() {
                currentTool = cropTool;
                cropView.setVisibility(View.VISIBLE);
                editState = 5;
                setToolsVisible(true);
                // Touch on the image stays off while the crop box is shown and comes back in
                // clearFilters.
                freedomView.setCanTouch(false);
                final RectF rect = freedomView.getRectF();
                cropView.setCropRect(rect);
                cropView.setMatrix(freedomView.getMatrix());
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap bitmap) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = bitmap;
                // The cropped bitmap has a new size, so the view is reset before it is shown.
                freedomView.setReset(true);
                freedomView.setBitmap(bitmap);
            }

        });
    }

    /**
     * Cutout hides both freedomView and the sticker layer while it is open. Neither show nor
     * clearFilters calls setToolsVisible, so the toolbars stay as they were.
     */
    public final void initCutoutTool() {
        cutoutTool = new CutoutPanel(activity, rootLayout);
        cutoutTool.setCallback(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                mixView.setVisibility(View.VISIBLE);
                freedomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void show() {
                currentTool = cutoutTool;
                editState = 11;
                mixView.setVisibility(View.GONE);
                freedomView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap image) {
                currentBitmap = image;
                freedomView.setBitmap(currentBitmap);
            }

        });
    }

    /**
     * Effects are previewed in gpuImageView. setEffect installs the chosen GPUImage filter, and
     * setIntensity ignores its argument and only asks for a re-render. The seek-bar visibility
     * callback actually toggles gpuImageView. update takes the final bitmap back into freedomView.
     */
    public final void initEffectTool() {
        effectTool = new FilterPanel(activity, rootLayout);
        effectTool.setCallback(new FilterPanel.FilterPanelListener() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                mixView.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.GONE);
            }

            @Override
            public void setEffect(GPUImageFilter effect) {
                gpuImageView.setFilter(effect);
            }

            @Override
            public void setIntensity(int i) {
                gpuImageView.requestRender();
            }

            @Override
            public void setSeekBarVisible(boolean visible) {
                if (visible) {
                    gpuImageView.setVisibility(View.VISIBLE);
                } else {
                    gpuImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void show() {
                currentTool = effectTool;
                editState = 7;
                setToolsVisible(true);
                mixView.setVisibility(View.GONE);
                // The preview is loaded from currentBitmap each time the panel opens, so it
                // reflects earlier edits.
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setImage(currentBitmap);
            }

            @Override
            public void update(Bitmap bitmap) {
                currentBitmap = bitmap;
                freedomView.setBitmap(bitmap);
            }

        });
    }

    /**
     * GPU adjust shows gpuImageView as soon as it opens and hides it again in clearFilters. update
     * calls recycle on currentBitmap directly, so a working image must exist before this panel can
     * apply a result.
     */
    public final void initGpuAdjustTool() {
        gpuAdjustTool = new GpuAdjustPanel(activity, rootLayout);
        gpuAdjustTool.setCallback(new GpuAdjustPanel.AdjustListener() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                gpuImageView.setVisibility(View.GONE);
            }

            @Override
            public void setEffect(GPUImageFilter effect) {
                gpuImageView.setFilter(effect);
            }

            @Override
            public void setIntensity(int i) {
                // The value is not read here; only a new frame is requested.
                gpuImageView.requestRender();
            }

            @Override
            public void show() {
                currentTool = gpuAdjustTool;
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setImage(currentBitmap);
                editState = 8;
                setToolsVisible(true);
            }

            @Override
            public void update(Bitmap bitmap) {
                currentBitmap.recycle();
                currentBitmap = bitmap;
                freedomView.setBitmap(currentBitmap);
            }

        });
    }

    /**
     * Stickers go straight into mixView and never into editHistory, since addFilter and update do
     * nothing. Each picked sticker also logs an "event_sticker" analytics event.
     */
    public final void initStickerTool() {
        stickerTool = new StickerPanel(this, rootLayout);
        stickerTool.setCallback(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {

            }

            @Override
            public void clearFilters() {
                setToolsVisible(false);
                editState = 0;
            }

            @Override
            public void show() {
                currentTool = stickerTool;
                editState = 1;
                setToolsVisible(true);
            }

            @Override
            public void update(Bitmap image) {

            }

        });

        stickerTool.setStickerCallback(new AssetImageAdapter.OnBitmapSelectedListener() {
            @Override
            public void call(Bitmap image) {
                MobclickAgent.onEvent(activity,"event_sticker");
                mixView.addImage(image);
            }
        });
    }

    /**
     * Flip hides only the sticker layer and never touches the toolbars. Its result replaces
     * currentBitmap through update without resetting the view.
     */
    public final void initFlipTool() {
        flipTool = new FlipPanel(activity, rootLayout);
        flipTool.setListener(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void show() {
                currentTool = flipTool;
                editState = 13;
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap image) {
                currentBitmap = image;
                freedomView.setBitmap(currentBitmap);
            }

        });

    }

    /**
     * Touch on freedomView is off while the mosaic panel is open and back on in clearFilters.
     * update ignores a null result and otherwise recycles the old bitmap before showing the new
     * one.
     */
    public final void initMosaicTool() {
        mosaicTool = new MosaicPanel(activity, rootLayout);
        mosaicTool.setListener(new FilterView() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                editState = 0;
                setToolsVisible(false);
                freedomView.setCanTouch(true);
            }

            @Override
            public void show() {
                currentTool = mosaicTool;
                editState = 9;
                setToolsVisible(true);
                freedomView.setCanTouch(false);
            }

            @Override
            public void update(Bitmap image) {
                // A null result leaves the current image and preview unchanged.
                if (image == null) {
                    return;
                }
                currentBitmap.recycle();
                currentBitmap = image;
                freedomView.setBitmap(image);
            }

        });
    }

    /**
     * Painting works on freedomView directly, so touch is off while the panel is open and the
     * sticker layer is hidden. update recycles the previous bitmap when there is one.
     */
    public final void initPaintTool() {
        paintTool = new PaintPanel(this, rootLayout);
        paintTool.setListener(new PaintPanel.PaintListener() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                mixView.setVisibility(View.VISIBLE);
                editState = 0;
                freedomView.setCanTouch(true);
            }

            @Override
            public void show() {
                mixView.setVisibility(View.GONE);
                currentTool = paintTool;
                editState = 3;
                freedomView.setCanTouch(false);
            }

            @Override
            public void update(Bitmap image) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = image;
                freedomView.setBitmap(currentBitmap);
            }

        });
    }

    /**
     * Rotation is previewed on rotateView, which gets the bitmap and freedomView's rect while
     * freedomView and the stickers are hidden. setAngle only turns the preview. update installs
     * the rotated bitmap and then resets the angle and closes the panel itself.
     */
    public final void initRotateTool() {
        rotateTool = new RotatePanel(this, rootLayout);
        rotateTool.setListener(new RotatePanel.RotateListener() {
            @Override
            public void addFilter(ImageFilter filter) {
                editHistory.addFilter(filter);
            }

            @Override
            public void clearFilters() {
                setToolsVisible(false);
                editState = 0;
                freedomView.setVisibility(View.VISIBLE);
                rotateView.setVisibility(View.GONE);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void setAngle(int angle) {
                // Only the preview turns; currentBitmap is unchanged until update delivers a
                // rotated bitmap.
                rotateView.rotateImage(angle);
            }


            @Override
            public void show() {
                setToolsVisible(true);
                editState = 4;
                currentTool = rotateTool;
                rotateView.setVisibility(View.VISIBLE);
                rotateView.addBit(currentBitmap, freedomView.getRectF());
                freedomView.setVisibility(View.GONE);
                mixView.setVisibility(View.GONE);
            }

            @Override
            public void update(Bitmap image) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = image;
                freedomView.setReset(true);
                freedomView.setBitmap(currentBitmap);
                // The angle is reset before the panel hides, after the rotated bitmap is already
                // installed.
                rotateTool.resetAngle();
                rotateTool.hide();
            }


        });
    }

    /**
     * Supplies the layout that holds every view id looked up in initView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit;
    }
}
