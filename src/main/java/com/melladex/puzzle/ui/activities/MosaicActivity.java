/*
 * Lets the user paint a mosaic over an image and save the result. loadData takes a PuzzleBean from
 * the application cache and builds the effect picker. It then posts loadSourceImage, which loads a
 * scaled copy of the image as the view's background and generates a default pixel mosaic. Picking
 * an effect produces a new full-size mosaic bitmap, which the view paints through with the brush.
 * Pixel and blur mosaics are made off the main thread; the other effects tile an asset image. Each
 * produced bitmap goes into history so onDestroy can recycle it. SaveMosaicTask redraws the
 * strokes onto the full-resolution image, writes a JPEG and points the PuzzleBean at it.
 */
package com.melladex.puzzle.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.image.IoUtils;
import app.image.ScreenUtil;

import com.melladex.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.melladex.imageeditor.modules.mosaic.MosaicUtil;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.ui.adapters.MosaicAdapter;
import com.melladex.puzzle.utils.MosaicDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MosaicActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout rootLayout;
    public ImageView      backButton; // 返回
    public TextView       saveButton; // 保存

    public DrawMosaicViewNew mosaicView; // 马赛克view
    public SeekBar           brushSeekBar; // 画笔大小

    public TextView progressText; // 画笔大小数值

    public ImageView undoButton; // 撤销
    public ImageView redoButton; // 重做

    public RecyclerView mosaicList; // 马赛克效果list


    /**
     * Immutable ARGB_8888 copy of sourceBitmap. Every pixel or blur mosaic and the tile grid size
     * are computed from it, so loadSourceImage must have set it before any effect is generated.
     */
    public Bitmap originalBitmap; // 原图
    /**
     * Image loaded with a 2048 by 2048 bound and shown as the view's background; the saved output
     * is instead drawn on a freshly loaded copy.
     */
    public Bitmap sourceBitmap;
    /**
     * Last tiled-asset mosaic; pixel and blur results go only into history.
     */
    public Bitmap mosaicBitmap; // 当前马赛克

    /**
     * Every mosaic bitmap handed to the view, appended and never removed, so onDestroy can recycle
     * them all; created lazily by whichever producer runs first.
     */
    public List<Bitmap> history;
    /**
     * Taken from the application cache under "puzzle" in loadData; its image path is read on load
     * and on save, and a successful save rewrites it to describe the new file.
     */
    public PuzzleBean   puzzleBean;

    @Override public int getLayoutId() {
        return R.layout.activity_mosaic;
    }

    @Override public void initView() {
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rootLayout);
        backButton = findViewById(R.id.back_icon);
        saveButton = findViewById(R.id.save_tv);

        mosaicView = findViewById(R.id.content_view);
        brushSeekBar = findViewById(R.id.brush_seekbar);

        progressText = findViewById(R.id.seekbar_progress_text);

        undoButton = findViewById(R.id.undo_icon);
        redoButton = findViewById(R.id.redo_icon);

        mosaicList = findViewById(R.id.mosaic_recyclerview);

        // listeners
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Each progress change, whether from the user or from setProgress, updates both the label
        // and the brush width, so the two stay in step.
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressText.setText(progress + "");
                mosaicView.setMosaicBrushWidth(progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 生成当前马赛克效果的bitmap
     */
    public final Bitmap createTiledAssetBitmap(MosaicAdapter.MosaicList mosaicList) {
        Bitmap tileBitmap = BitmapUtils.loadAsset(activity, mosaicList.assetAddress);
        int tileBitmapWidth = tileBitmap.getWidth();
        int tileBitmapHeight = tileBitmap.getHeight();

        int originBitmapWidth = originalBitmap.getWidth();
        int originBitmapHeight = originalBitmap.getHeight();
        // Tile counts round up so the grid covers the whole image: a 1000x700 image with 256x256
        // tiles gives ceil(3.91)=4 by ceil(2.73)=3, twelve tiles over 1024x768, and the overhang
        // is cut off at the bitmap edge.
        int widthSizes = (int) Math.ceil(originBitmapWidth * 1.0f / tileBitmapWidth);
        int heightSizes = (int) Math.ceil(originBitmapHeight * 1.0f / tileBitmapHeight);

        // The output has the original's size, so it lines up pixel for pixel with the background
        // the view draws.
        Bitmap originScaledBitmap =
                Bitmap.createBitmap(originBitmapWidth, originBitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(originScaledBitmap);

        //绘制目标bitmap
        RectF rectF = new RectF();
        for (int w = 0; w < widthSizes; w++) {
            for (int h = 0; h < heightSizes; h++) {
                float left = w * tileBitmapWidth;
                float top = h * tileBitmapHeight;
                float right = left + tileBitmapWidth;
                float bottom = top + tileBitmapHeight;
                rectF.set(left, top, right, bottom);

                // A null source rect draws the whole tile into a destination that is exactly
                // tile-sized, so tiles are placed unscaled.
                canvas.drawBitmap(tileBitmap, null, rectF, null);
            }
        }
        canvas.save();

        return originScaledBitmap;
    }

    /**
     * Five-column grid of effects; the decoration takes the same column count and a 27dp spacing
     * converted to pixels.
     */
    public final void initMosaicList() {
        final MosaicAdapter adapter = new MosaicAdapter(activity);
        mosaicList.setLayoutManager(new GridLayoutManager(activity, 5));
        mosaicList.setAdapter(adapter);
        mosaicList.addItemDecoration(new MosaicDecoration(activity, 5, ScreenUtil.dpToPx(activity, 27)));
        adapter.setListener(new MosaicAdapter.OnMosaicSelectedListener() {
            @Override public void onMosaicSelected(MosaicAdapter.MosaicList mosaicList, int index) {
                // The index picks the effect: 0 is the pixel mosaic, 1 is blur, and 2, 3 and 4 all
                // fall through to tiling the selected item's asset image.
                switch (index) {
                    case 0: {
                        generateMosaic(originalBitmap, 0);
                    }
                    break;

                    case 1: {
                        generateMosaic(originalBitmap, 1);
                    }
                    break;

                    case 2: {
                    }
                    case 3: {
                    }
                    case 4: { // 平铺素材图
                        if (history == null) {
                            history = new ArrayList<>();
                        }
                        // The tiled bitmap is built on the main thread, unlike pixel and blur, and
                        // is recorded in history before the view gets it.
                        mosaicBitmap = createTiledAssetBitmap(mosaicList);
                        history.add(mosaicBitmap);
                        mosaicView.setMosaicResource(mosaicBitmap);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Runs through mosaicView.post from loadData, so the view is attached before it receives
     * bitmaps.
     */
    public final void loadSourceImage() {
        String path = puzzleBean.getImagePath();
        // The 2048 by 2048 bound sets the editing resolution; saving reloads the image through
        // loadBitmap instead.
        sourceBitmap = BitmapUtils.loadScaled(activity, path, 2048, 2048);
        mosaicView.setMosaicBackgroundResource(sourceBitmap);
        // A separate immutable copy feeds the mosaic generators, so they never read the bitmap the
        // view shows as background.
        originalBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false); // 准备原图

        // 默认生成的都压入历史记录
        generateMosaic(originalBitmap, 0);
        // The view reports undo and redo availability here. Each button's selected state doubles
        // as its enabled flag, which onClick checks.
        mosaicView.setOnStateChangeListener(new DrawMosaicViewNew.OnStateChangeListener() {
            @Override public void onOperateStateChanged(boolean undoable, boolean redoable) {
                undoButton.setSelected(undoable);
                redoButton.setSelected(redoable);
            }
        });

        // Setting 30 fires onProgressChanged when it differs from the current progress, giving the
        // view its first brush width and the label its text.
        brushSeekBar.setProgress(30);
    }

    /**
     * index 0 selects MosaicUtil.createPixelMosaic and any other value selects createBlurMosaic. The source and map
     * run on the io scheduler, wherever subscribeOn sits in the chain. accept runs on the main
     * thread, where the view and history are touched.
     */
    public final void generateMosaic(final Bitmap originalBitmap, final int index) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // A single emission carries the index into map; nothing else flows through the
                // stream.
                emitter.onNext(index);
            }
        })
                .map(new Function<Integer, Bitmap>() {
                    @Override public Bitmap apply(Integer integer) throws Exception {
                        if (integer == 0) {
                            return MosaicUtil.createPixelMosaic(originalBitmap);
                        } else {
                            return MosaicUtil.createBlurMosaic(originalBitmap);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Bitmap>() {
                    @Override public void accept(Bitmap bitmap) throws Exception {
                        // History is created lazily because the first result may come either from
                        // this path or from the tiling branch.
                        if (history == null) {
                            history = new ArrayList<>();
                        }
                        history.add(bitmap);
                        mosaicView.setMosaicResource(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        // A failing generator only prints the stack trace; the view keeps its
                        // previous mosaic.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon: { // 点击关闭
                this.finish();
            }
            break;

            case R.id.save_tv: { // 点击保存
                new SaveMosaicTask().execute();
            }
            break;

            case R.id.undo_icon: { // 点击撤销
                // The selected state mirrors undo availability, so a click with nothing to undo is
                // ignored; afterwards both buttons are refreshed directly from the view.
                if (undoButton.isSelected()) {
                    mosaicView.undo();
                    undoButton.setSelected(mosaicView.canUndo());
                    redoButton.setSelected(mosaicView.canRedo());
                }
            }
            break;

            case R.id.redo_icon: { // 点击重做
                // Same guard and refresh as undo, keyed on the redo state.
                if (redoButton.isSelected()) {
                    mosaicView.redo();
                    undoButton.setSelected(mosaicView.canUndo());
                    redoButton.setSelected(mosaicView.canRedo());
                }
            }
            break;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // mosaicBitmap needs no call of its own because every tiled bitmap is also in history;
        // history entries that are already freed are skipped.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        if (history != null) {
            for (Bitmap bitmap : history) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override public void loadData() {
        puzzleBean = (PuzzleBean) BaseApplication.takeCache("puzzle");
        // Without a cached bean there is no image path to load, so the screen closes at once.
        if (puzzleBean == null) {
            Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        mosaicView.post(new Runnable() {
            @Override public void run() {
                loadSourceImage();
            }
        });


        // The picker is wired synchronously, so it is ready while the posted loadSourceImage is
        // still pending.
        initMosaicList();
    }


    /**
     * Builds the final image off the main thread and reports the outcome in onPostExecute.
     */
    public class SaveMosaicTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The view's cached drawing holding the painted strokes, read at the start of
         * doInBackground and recycled after a successful write.
         */
        public Bitmap mosaicCache;

        @Override public Boolean doInBackground(Void... params) {

            mosaicCache = mosaicView.getCacheBitmap();

            // 加载原图
            Bitmap originBit = BitmapUtils.loadBitmap(activity, puzzleBean.getImagePath());
            // The image is reloaded through loadBitmap rather than reusing the 2048-bounded
            // editing copy. It is copied to a mutable ARGB_8888 bitmap because a Canvas can only
            // draw into a mutable one, and the decoded original is recycled straight away.
            Bitmap castBitmap = originBit.copy(Bitmap.Config.ARGB_8888, true);
            originBit.recycle();

            Canvas canvas = new Canvas(castBitmap);
            RectF rectF = new RectF(0, 0, castBitmap.getWidth(), castBitmap.getHeight());

            // Only the part of the view's cache where the image is drawn is stretched over the
            // whole image, so the strokes line up however the image is fitted in the view.
            Rect drawRect = new Rect();
            mosaicView.drawRect.round(drawRect);
            // Example: with drawRect spanning 0,200 to 1080,1640 and a 3000x4000 image, the
            // 1080x1440 region is scaled by about 2.78 on both axes.
            canvas.drawBitmap(mosaicCache, drawRect, rectF, null);
            canvas.save();

            FileOutputStream fos = null;
            // The file goes into the app's external files directory, named "cache" followed by the
            // current millisecond time with no extension; the parent check creates that directory
            // if it is absent.
            String savePath = getExternalFilesDir("").getAbsolutePath()
                    + "/cache" + System.currentTimeMillis();

            File file = new File(savePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 100; a false return from compress fails the save before the bean
                // is touched.
                if (!castBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    return false;
                }

                // save to cache path
                puzzleBean.clear();
                // The bean is cleared and then given the new file's path and pixel size, so it now
                // describes the saved image rather than the input.
                puzzleBean.setImagePath(savePath);
                puzzleBean.setBitmapWidth(castBitmap.getWidth());
                puzzleBean.setBitmapHeight(castBitmap.getHeight());

                //recycle
                mosaicCache.recycle();
                castBitmap.recycle();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including the early return after a failed compress.
                IoUtils.closeQuietly(fos);
            }

            return true;
        }

        /**
         * Runs on the main thread. Success closes the editor with RESULT_OK for the caller, while
         * failure only shows a toast and leaves the screen open.
         */
        @Override public void onPostExecute(Boolean success) {
            if (success) {
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                getIntent();

                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(activity, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
