/*
 * Runs a collage editor screen. loadData reads the image paths and piece count from the launching
 * intent, and a background task decodes the images; once they are ready, the puzzle view gets a
 * layout built from the chosen template, plus a horizontal list for switching templates. Tapping a
 * piece stores its index in selectedIndex, which the rotate slider and image replacement both use.
 * The bitmaps and progresses lists stay index-aligned with the pieces, and progresses holds each
 * piece's rotation angle. Replacing an image goes through a permission prompt, the gallery picker
 * and onActivityResult. Saving hands off to LoadingActivity and, on its result, records the output
 * path and opens it in CommonImageActivity.
 */
package com.melladex.puzzle.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BitmapUtils;
import app.puzzle.layout.PuzzleLayout;
import app.puzzle.layout.PuzzleLayoutFactory;
import com.melladex.imageeditor.modules.puzzle.PuzzlePiece;
import app.puzzle.layout.impl.bordered.BorderedPuzzleLayout;
import app.puzzle.layout.CustomPuzzleLayout;
import app.data.RecordRepository;
import app.puzzle.adapter.SelectablePuzzleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.barnettwong.dragfloatactionbuttonlibrary.view.DragFloatActionButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.imageeditor.modules.puzzle.PuzzleView;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.RecordBean;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PuzzlePatternActivity extends BaseActivity implements View.OnClickListener {
    /**
     * pieceCount is the number of slots the layouts are built for, and selectedIndex is the piece
     * the rotate slider and image replacement act on; it starts at 0 before any piece is tapped.
     */
    public int pieceCount = 0, screenWidth = 0, screenHeight = 0, selectedIndex = 0;
    /**
     * Holds the last rotate-slider value for each piece, one entry per bitmap, so that rotating
     * works in deltas from that value.
     */
    public List<Integer> progresses = new ArrayList<>();
    /**
     * puzzleCount is set only when the intent is not in random mode and decides how many
     * placeholder slots are added. pieceMode picks what the slider drives: 1 rotate, 2 corner
     * radian, 3 padding, and 0 (the initial value) nothing.
     */
    public int puzzleCount, puzzlePosition, pieceMode;
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    public List<ImageView> toolButtons = new ArrayList<>();
    public SelectablePuzzleAdapter layoutAdapter;
    public List<PuzzleLayout> layoutTemplates;
    /**
     * Created in loadData only when there is something to load, which is why onDestroy checks it
     * for null.
     */
    public CompositeDisposable compositeDisposable;
    /**
     * Filled from the background thread by LoadBitmapsTask, then read and changed only on the main
     * thread after onPostExecute.
     */
    public List<Bitmap> bitmaps;
    public PuzzleView puzzleView;
    /**
     * When true, the template list is hidden and a hint text is shown in its place.
     */
    public boolean hideTools;
    public RecyclerView recyclerView;
    public LinearLayout pieceToolsLayout;
    public ImageView galleryButton, rotateButton, flipButton, mirrorButton, radianButton, paddingButton, backButton;
    public SeekBar seekBar;
    public RelativeLayout sliderLayout;
    public FrameLayout adContainer;
    public TextView saveButton, hintText;
    public DragFloatActionButton toggleButton;
    public ArrayList<String> paths;
    public LinearLayout bottomLayout;

    /**
     * Both the gallery pick and the LoadingActivity result reach this method, so the request code
     * check below limits image replacement to the picker's code 188, which matches
     * checkPermissionAndPick.
     */
    public final void handlePickedMedia(int requestCode, Intent data) {
        this.selectedMedia.clear();
        this.selectedMedia = PictureSelector.obtainMultipleResult(data);
        if (requestCode == 188) {
            Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String path = null;
                    if (PuzzlePatternActivity.this.selectedMedia != null && PuzzlePatternActivity.this.selectedMedia.get(0) != null) {
                        LocalMedia media = PuzzlePatternActivity.this.selectedMedia.get(0);
                        // Picks the best available file: a cropped but uncompressed image uses its
                        // crop path, any compressed image uses its compressed path, and a plain
                        // pick uses the original path.
                        if (media.isCut() && !media.isCompressed()) {
                            path = media.getCutPath();
                        } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                            path = media.getCompressPath();
                        } else {
                            path = media.getPath();
                        }
                    }

                    emitter.onNext(path);
                }
            }).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String path) throws Exception {
                    // submit().get() blocks until Glide finishes decoding, which is why the chain
                    // subscribes on the io scheduler. The request size is half the screen, so a
                    // 1080 by 2340 display asks for 540 by 1170.
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(PuzzlePatternActivity.this.activity).asBitmap();
                    requestBuilder.load(path);
                    return requestBuilder.submit(PuzzlePatternActivity.this.screenWidth / 2, PuzzlePatternActivity.this.screenHeight / 2).get();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    // Passing the int index picks List.remove(int), not remove(Object). The new
                    // image starts with a stored angle of 0, so the next rotation counts from
                    // there.
                    PuzzlePatternActivity.this.progresses.remove(PuzzlePatternActivity.this.selectedIndex);
                    PuzzlePatternActivity.this.progresses.add(PuzzlePatternActivity.this.selectedIndex, 0);
                    // The old bitmap is held before it is swapped out and recycled only after the
                    // view has the new one, so the view never keeps a reference to a recycled
                    // bitmap.
                    Bitmap oldBitmap = PuzzlePatternActivity.this.bitmaps.get(PuzzlePatternActivity.this.selectedIndex);
                    PuzzlePatternActivity.this.bitmaps.remove(PuzzlePatternActivity.this.selectedIndex);
                    PuzzlePatternActivity.this.bitmaps.add(PuzzlePatternActivity.this.selectedIndex, bitmap);
                    PuzzlePatternActivity.this.puzzleView.replace(bitmap);
                    oldBitmap.recycle();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // An image that cannot be loaded leaves the slot as it was.
                    Toast.makeText(PuzzlePatternActivity.this.activity, "图片异常", Toast.LENGTH_SHORT).show();
                }
            });
            // Kept in the composite so onDestroy can cancel a load that is still running when the
            // screen closes.
            this.compositeDisposable.add(disposable);
        }

    }

    /**
     * Rebuilds a fresh layout of the same kind and theme as the template at puzzlePosition, but
     * sized for pieceCount. Bordered templates map to factory type 0 and custom ones to type 1;
     * any other kind falls back to type 0 with theme 0.
     */
    public final void setupPuzzleLayout() {
        PuzzleLayout template = this.layoutTemplates.get(this.puzzlePosition);
        int layoutType = 0;
        int theme;
        if (template instanceof BorderedPuzzleLayout) {
            layoutType = 0;
            theme = ((BorderedPuzzleLayout) template).getTheme();
        } else if (template instanceof CustomPuzzleLayout) {
            layoutType = 1;
            theme = ((CustomPuzzleLayout) template).getTheme();
        } else {
            theme = 0;
        }
        PuzzleLayout puzzleLayout = PuzzleLayoutFactory.createLayout(layoutType, this.pieceCount, theme);
        this.puzzleView.setPuzzleLayout(puzzleLayout);
        this.puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            // A null piece means the selection was cleared, so the piece tools and slider are
            // hidden and the gallery button becomes the highlighted tool again.
            @Override
            public void onPieceSelected(PuzzlePiece piece, int position) {
                if (piece == null) {
                    PuzzlePatternActivity.this.pieceToolsLayout.setVisibility(View.GONE);
                    PuzzlePatternActivity.this.seekBar.setVisibility(View.GONE);
                    PuzzlePatternActivity.this.selectToolButton(R.id.image_show_home);
                } else {
                    // This comparison must run before selectedIndex is overwritten. Switching to
                    // another piece drops the active slider mode, so the slider cannot keep
                    // applying the previous piece's setting.
                    if (PuzzlePatternActivity.this.selectedIndex != position) {
                        PuzzlePatternActivity.this.selectToolButton(R.id.image_show_home);
                        PuzzlePatternActivity.this.seekBar.setVisibility(View.GONE);
                    }

                    PuzzlePatternActivity.this.pieceToolsLayout.setVisibility(View.VISIBLE);
                    PuzzlePatternActivity.this.selectedIndex = position;
                }

            }
        });
        this.refreshPuzzleView();
    }

    /**
     * Each tap on a template rebuilds the view with that layout, puts all bitmaps back into it,
     * and then resets the per-piece state through resetPieces.
     */
    public final void setupTemplateList() {
        this.layoutAdapter = new SelectablePuzzleAdapter();
        this.layoutAdapter.setListener(new SelectablePuzzleAdapter.OnPuzzleSelectListener() {
            @Override
            public void onPuzzleSelected(int layoutType, int theme) {
                PuzzleLayout puzzleLayout = PuzzleLayoutFactory.createLayout(layoutType, PuzzlePatternActivity.this.pieceCount, theme);
                PuzzlePatternActivity.this.puzzleView.setPuzzleLayout(puzzleLayout);
                PuzzlePatternActivity.this.refreshPuzzleView();
                PuzzlePatternActivity.this.resetPieces();
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.recyclerView.setAdapter(this.layoutAdapter);
        // This is the same list that loadData stores in layoutTemplates, so puzzlePosition picks
        // the same template in both.
        this.layoutAdapter.setItems(PuzzleLayoutFactory.getLayouts(this.pieceCount));
        // Highlights the template that setupPuzzleLayout already applied, so the list and the view
        // start in agreement.
        this.layoutAdapter.selectPosition(this.puzzlePosition);
    }

    /**
     * Hands the whole bitmap list to the view, and logs its size at error level each time.
     */
    public void refreshPuzzleView() {
        Log.e("PuzzleActivity", "mPhotos.size():" + this.bitmaps.size());
        this.puzzleView.addPieces(this.bitmaps);
    }

    /**
     * Asks for camera, read storage and write storage together. On grant, it opens an image-only
     * picker limited to one item with request code 188, which handlePickedMedia expects. A denial
     * shows a dialog pointing to the system settings.
     */
    public final void checkPermissionAndPick() {
        PermissionUtils.showPermissionDialog(this.activity, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    PuzzlePatternActivity.this.selectedMedia.clear();
                    PictureSelector.create(PuzzlePatternActivity.this.activity).openGallery(PictureMimeType.ofImage()).maxSelectNum(1).imageEngine(GlideEngine.createGlideEngine()).forResult(188);
                } else {
                    PermissionDialogUtil.showPermissionDialog(PuzzlePatternActivity.this.activity, "缺少权限，请前往手机设置开启");
                }

            }

            @Override
            public void refuse() {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Used after a template switch. It moves the selection back to index 0, hides the piece tools,
     * and zeroes every stored angle so the rotate slider starts from 0 for each piece.
     */
    public final void resetPieces() {
        this.selectedIndex = 0;
        this.pieceToolsLayout.setVisibility(View.GONE);
        this.seekBar.setVisibility(View.GONE);

        // Replaces each entry in place, so the list length, and its alignment with bitmaps, is
        // kept.
        for (int index = 0; index < this.progresses.size(); ++index) {
            this.progresses.remove(index);
            this.progresses.add(index, 0);
        }

    }

    public void setupSeekBar(int max, float progress) {
        this.seekBar.setMax(max);
        // The float is truncated toward zero, so a padding of 12.7 shows as 12.
        this.seekBar.setProgress((int) progress);
    }

    /**
     * Hides every control and clears the piece selection, with invalidate forcing a redraw, before
     * caching adContainer under "puzzle_pattern" and starting LoadingActivity with type 4. Its
     * result is handled in onActivityResult.
     */
    public final void saveAndOpenResult() {
        this.pieceToolsLayout.setVisibility(View.GONE);
        this.seekBar.setVisibility(View.GONE);
        this.toggleButton.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
        this.puzzleView.clearSelection();
        this.puzzleView.invalidate();
        BaseApplication.putCache("puzzle_pattern", this.adContainer);
        Intent intent = new Intent(this.activity, LoadingActivity.class);
        intent.putExtra("type", 4);
        this.startActivityForResult(intent, LoadingActivity.Companion.getRequestCode());
    }

    /**
     * Stores the saved image path with the current time under record type 6.
     */
    public final void saveRecord(String path) {
        RecordBean record = new RecordBean();
        record.setTime(System.currentTimeMillis());
        record.setPath(path);
        record.setType(6);
        RecordRepository.INSTANCE.saveRecord(record);
    }

    /**
     * Selects exactly the tool button whose id matches and deselects the rest. An id outside
     * toolButtons, such as the save or back ids, leaves none selected.
     */
    public void selectToolButton(@IdRes int id) {
        Iterator iterator = this.toolButtons.iterator();

        while (iterator.hasNext()) {
            ImageView button = (ImageView) iterator.next();
            if (button.getId() == id) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }

    }

    @Override
    public void initView() {
        this.puzzleView = findViewById(R.id.puzzle_view);
        this.recyclerView = findViewById(R.id.selectable_list);
        this.pieceToolsLayout = findViewById(R.id.image_piece_tools);
        this.galleryButton = findViewById(R.id.image_show_home);
        this.rotateButton = findViewById(R.id.image_rotate);
        this.flipButton = findViewById(R.id.image_flip_v);
        this.mirrorButton = findViewById(R.id.image_flip_h);
        this.radianButton = findViewById(R.id.image_radian);
        this.paddingButton = findViewById(R.id.image_padding);
        this.seekBar = findViewById(R.id.seek_bar);
        this.sliderLayout = findViewById(R.id.slider_layout);
        this.adContainer = findViewById(R.id.ad_container);
        this.saveButton = findViewById(R.id.menu_save);
        this.backButton = findViewById(R.id.back_menu);
        this.toggleButton = findViewById(R.id.dfab_puzzle_tools);
        this.bottomLayout = findViewById(R.id.bottom_layout);
        this.hintText = findViewById(R.id.tv_text_hint);
        // Only these six buttons take part in the selection highlight. Back, save and the floating
        // toggle also route to onClick, but they keep their own state.
        this.toolButtons.add(this.galleryButton);
        this.toolButtons.add(this.rotateButton);
        this.toolButtons.add(this.flipButton);
        this.toolButtons.add(this.mirrorButton);
        this.toolButtons.add(this.radianButton);
        this.toolButtons.add(this.paddingButton);
        this.galleryButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
        this.flipButton.setOnClickListener(this);
        this.mirrorButton.setOnClickListener(this);
        this.radianButton.setOnClickListener(this);
        this.paddingButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.toggleButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is not checked, so the setProgress call in setupSeekBar also lands
                // here. Because onClick sets pieceMode first and setupSeekBar restores the current
                // value, that call rotates by 0 or sets radian and padding to what they already
                // are.
                switch (PuzzlePatternActivity.this.pieceMode) {
                    case 1:
                        // Rotate by the difference to the angle stored for the selected piece
                        PuzzlePatternActivity.this.puzzleView.rotate(progress - PuzzlePatternActivity.this.progresses.get(PuzzlePatternActivity.this.selectedIndex));
                        PuzzlePatternActivity.this.progresses.remove(PuzzlePatternActivity.this.selectedIndex);
                        PuzzlePatternActivity.this.progresses.add(PuzzlePatternActivity.this.selectedIndex, progress);
                        break;
                    case 2:
                        PuzzlePatternActivity.this.puzzleView.setPieceRadian(progress);
                        break;
                    case 3:
                        PuzzlePatternActivity.this.puzzleView.setPiecePadding(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result is passed on, and handlePickedMedia filters out everything but the
        // picker code.
        if (resultCode == Activity.RESULT_OK) {
            this.handlePickedMedia(requestCode, data);
        }

        // The saved file's path comes back in the "path" extra. This screen finishes after opening
        // the result, so back navigation skips the editor.
        if (requestCode == LoadingActivity.Companion.getRequestCode() && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            this.saveRecord(path);
            Intent intent = new Intent(this.activity, CommonImageActivity.class);
            intent.putExtra("path", path);
            this.startActivity(intent);
            this.finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_menu:
                this.finish();
                break;
            case R.id.dfab_puzzle_tools:
                // The floating button toggles piece editing: hiding clears the selection and
                // resets the highlight to the gallery button, while showing asks the view to
                // display its selection.
                if (this.pieceToolsLayout.getVisibility() == View.VISIBLE) {
                    this.puzzleView.clearSelection();
                    this.puzzleView.invalidate();
                    this.pieceToolsLayout.setVisibility(View.GONE);
                    this.seekBar.setVisibility(View.GONE);
                    this.selectToolButton(R.id.image_show_home);
                } else {
                    this.puzzleView.showSelection();
                    this.pieceToolsLayout.setVisibility(View.VISIBLE);
                }
                break;
            // The flips act at once and need no slider, so the slider is hidden.
            case R.id.image_flip_h:
                this.selectToolButton(R.id.image_flip_h);
                this.puzzleView.flipHorizontally();
                this.seekBar.setVisibility(View.GONE);
                break;
            case R.id.image_flip_v:
                this.selectToolButton(R.id.image_flip_v);
                this.puzzleView.flipVertically();
                this.seekBar.setVisibility(View.GONE);
                break;
            case R.id.image_padding:
                this.selectToolButton(R.id.image_padding);
                this.seekBar.setVisibility(View.VISIBLE);
                this.pieceMode = 3;
                // The slider ranges used are 0 to 50 for padding, 0 to 100 for radian and 0 to 360
                // for rotation, each starting from the current value.
                this.setupSeekBar(50, this.puzzleView.getPiecePadding());
                break;
            case R.id.image_radian:
                this.selectToolButton(R.id.image_radian);
                this.seekBar.setVisibility(View.VISIBLE);
                this.pieceMode = 2;
                this.setupSeekBar(100, this.puzzleView.getPieceRadian());
                break;
            case R.id.image_rotate:
                this.selectToolButton(R.id.image_rotate);
                this.rotateButton.setSelected(true);
                this.seekBar.setVisibility(View.VISIBLE);
                this.pieceMode = 1;
                // The starting point is the angle stored for the selected piece, so the next move
                // rotates by the difference from it.
                this.setupSeekBar(360, this.progresses.get(this.selectedIndex));
                break;
            case R.id.image_show_home:
                this.selectToolButton(R.id.image_show_home);
                this.seekBar.setVisibility(View.GONE);
                // Picking a new image replaces the piece at selectedIndex once the result arrives.
                this.checkPermissionAndPick();
                break;
            case R.id.menu_save:
                this.saveAndOpenResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any image replacement still in flight so its callback cannot touch views after
        // destruction.
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
        }
    }

    @Override
    public void loadData() {
        // The screen size sets the decode size both here and when a single image is replaced.
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        Intent intent = this.getIntent();
        boolean isRandom = intent.getBooleanExtra("is_random", false);
        this.paths = (ArrayList) intent.getSerializableExtra("paths");
        // Random mode uses as many slots as there are paths, capped at 9, and leaves puzzleCount
        // and puzzlePosition at 0. Otherwise both counts and the template index come from the
        // intent.
        if (isRandom) {
            if (this.paths.size() <= 9) {
                this.pieceCount = this.paths.size();
            } else {
                this.pieceCount = 9;
            }
        } else {
            this.puzzleCount = this.pieceCount = intent.getIntExtra("puzzleCount", 0);
            this.puzzlePosition = intent.getIntExtra("puzzlePosition", 0);
        }

        this.bitmaps = new ArrayList();
        this.hideTools = intent.getBooleanExtra("hideTools", false);
        // A piece count of 0 means there is nothing to lay out, so the screen ends before any
        // loading starts.
        if (this.pieceCount == 0) {
            Toast.makeText(this.activity, "图片地址出错", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            this.layoutTemplates = PuzzleLayoutFactory.getLayouts(this.pieceCount);
            this.new LoadBitmapsTask().execute(new List[]{this.paths});
            this.compositeDisposable = new CompositeDisposable();
            if (this.hideTools) {
                // INVISIBLE rather than GONE keeps the list's space in the layout while the hint
                // is shown.
                this.recyclerView.setVisibility(View.INVISIBLE);
                this.hintText.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_puzzle_pattern;
    }

    @Override
    public boolean isKeyboardHandlingEnabled() {
        return false;
    }

    /**
     * Decodes the images off the main thread and then, on the main thread, pads the list, fills
     * the angle list, and builds the layout and the template list in that order.
     */
    public class LoadBitmapsTask extends AsyncTask<List<String>, Void, Boolean> {

        @Override
        public Boolean doInBackground(List<String>... lists) {
            for (String path : lists[0]) {
                try {
                    // Each image is scaled for the full screen width and half the screen height. A
                    // null result is skipped, so fewer bitmaps than paths can come back.
                    Bitmap bitmap = BitmapUtils.loadScaled(PuzzlePatternActivity.this.activity, path, PuzzlePatternActivity.this.screenWidth, PuzzlePatternActivity.this.screenHeight / 2);
                    if (bitmap != null) {
                        PuzzlePatternActivity.this.bitmaps.add(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                int loadedCount = PuzzlePatternActivity.this.bitmaps.size();

                // Fill the remaining slots with the placeholder image
                Bitmap placeholder;
                // For example, a puzzleCount of 4 with 2 loaded bitmaps adds 2 placeholders, each
                // decoded separately. In random mode puzzleCount is 0, so the bound is negative
                // and none are added.
                for (int index = 0; index < PuzzlePatternActivity.this.puzzleCount - loadedCount; ++index) {
                    placeholder = BitmapFactory.decodeResource(PuzzlePatternActivity.this.getResources(), R.drawable.ic_add_puzzle);
                    PuzzlePatternActivity.this.bitmaps.add(placeholder);
                }

                // One angle of 0 per bitmap, placeholders included, keeps progresses index-aligned
                // with the pieces.
                for (Bitmap bitmap : bitmaps) {
                    progresses.add(0);
                }
                // The layout and pieces must be in place before the template list, whose selection
                // mirrors puzzlePosition.
                PuzzlePatternActivity.this.setupPuzzleLayout();
                PuzzlePatternActivity.this.setupTemplateList();
            } else {
                // A path that failed to load ends the screen, as no paths do.
                Toast.makeText(PuzzlePatternActivity.this.activity, "图片异常", Toast.LENGTH_SHORT).show();
                PuzzlePatternActivity.this.finish();
            }

        }
    }
}
