/*
 * Runs the long-image stitching screen: it keeps an ordered list of PuzzleBean entries, shows them
 * in a RecyclerView through a PuzzleLineAdapter, and lets the user append, replace, clip, edit,
 * reorder, border and save them. initData reads the "mode" extra. It then either takes a ready
 * list from the BaseApplication cache or builds one through PuzzleBeanProxy, and only after that
 * does setupAdapter create the adapter, which every later action uses. ClipActivity, EditActivity,
 * SortActivity and SaveActivity get their beans through BaseApplication cache keys, not intent
 * extras. When one of the first three returns RESULT_OK, onActivityResult only redraws the list
 * from the shared bean objects.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.tools.EditIds;
import app.dialog.ColorPickerDialog;
import app.puzzle.adapter.HorizontalPuzzleAdapter;
import app.puzzle.adapter.PuzzleAdapter;
import app.puzzle.line.PuzzleLineAdapter;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.dialogs.ProgressDialog;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PuzzleBeanProxy;
import com.melladex.puzzle.utils.PuzzleConstant;

import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public LinearLayout borderButton;
    public LinearLayout galleryButton;
    public LinearLayout sortButton;
    public TextView saveButton;
    public TextView titleView;

    public RecyclerView recyclerView;
    /**
     * Created in setupAdapter and replaced there on each call; it stays null until the list is
     * ready.
     */
    public PuzzleLineAdapter adapter;

    /**
     * Read once from the "mode" extra: 0 gives the vertical PuzzleAdapter, 2 a cached list in the
     * vertical layout, and any other value the horizontal adapter. It is also forwarded to
     * ClipActivity, SortActivity and SaveActivity.
     */
    public int mode;
    /**
     * Last width chosen in the border dialog, used to preset the dialog's progress when it is next
     * opened; it starts at 0.
     */
    public int borderWidth;

    public List<PuzzleBean> puzzleList;

    /**
     * Opens the multi-select gallery and appends one bean per picked image to the end of
     * puzzleList, setting imagePath and originalPath to the same picked path. A null result or an
     * empty selection shows a toast and adds nothing, and a cancel does nothing.
     */
    public final void pickImages() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.size() == 0) {
                            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (LocalMedia media : result) {
                            PuzzleBean bean = new PuzzleBean();

                            String path = media.getPath();

                            int width = media.getWidth();
                            int height = media.getHeight();
                            // images larger than 6000px on a side are flagged as too big to edit
                            if (width > 6000 || height > 6000) {
                                bean.setBigPicture(true);
                            }
                            bean.setImagePath(path);
                            bean.setOriginalPath(path);
                            bean.setBitmapWidth(width);
                            bean.setBitmapHeight(height);

                            puzzleList.add(bean);
                            // The refresh runs inside the loop, once after each appended bean.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Pairs the item at position with the one after it for ClipActivity: the current bean is
     * cached as "first" and the next as "second". When position is the last index, "second" is
     * null (for example size 3, position 2). A big picture is refused with a toast before anything
     * is cached.
     */
    public final void clipItemWithNext(int position) {
        PuzzleBean currentBean = puzzleList.get(position);

        if (currentBean.isBigPicture()) {
            Toast.makeText(activity, "当前图片尺寸过大，暂时无法操作", Toast.LENGTH_SHORT).show();
            return;
        }

        PuzzleBean nextBean = null;

        if (position < puzzleList.size() - 1) {
            nextBean = puzzleList.get(position + 1);
        }

        BaseApplication.putCache("first", currentBean);
        BaseApplication.putCache("second", nextBean);

        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("mode", mode);
        // Request code 10086 is one of the three that onActivityResult answers with a full redraw.
        startActivityForResult(intent, 10086);
    }

    /**
     * Mirror of clipItemWithNext: the previous bean becomes "first" and the current one "second",
     * and at position 0 "first" is null.
     */
    public final void clipItemWithPrevious(int position) {
        PuzzleBean currentBean = puzzleList.get(position);

        if (currentBean.isBigPicture()) {
            Toast.makeText(activity, "当前图片尺寸过大，暂时无法操作", Toast.LENGTH_SHORT).show();
            return;
        }

        PuzzleBean previousBean = null;

        if (position > 0) {
            previousBean = puzzleList.get(position - 1);
        }

        BaseApplication.putCache("first", previousBean);
        BaseApplication.putCache("second", currentBean);

        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, 10086);
    }


    /**
     * Same steps as clipItemWithNext; the pair callback reaches it from action 3, and reaches
     * clipItemWithNext from action 1.
     */
    public final void clipItemWithNextAlt(int position) {
        PuzzleBean currentBean = puzzleList.get(position);

        if (currentBean.isBigPicture()) {
            Toast.makeText(activity, "当前图片尺寸过大，暂时无法操作", Toast.LENGTH_SHORT).show();
            return;
        }

        PuzzleBean nextBean = null;

        if (position < puzzleList.size() - 1) {
            nextBean = puzzleList.get(position + 1);
        }

        BaseApplication.putCache("first", currentBean);
        BaseApplication.putCache("second", nextBean);

        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, 10086);
    }

    /**
     * Same steps as clipItemWithPrevious; the pair callback reaches it from action 0, and reaches
     * clipItemWithPrevious from action 2.
     */
    public final void clipItemWithPreviousAlt(int position) {
        PuzzleBean currentBean = puzzleList.get(position);

        if (currentBean.isBigPicture()) {
            Toast.makeText(activity, "当前图片尺寸过大，暂时无法操作", Toast.LENGTH_SHORT).show();
            return;
        }

        PuzzleBean previousBean = null;

        if (position > 0) {
            previousBean = puzzleList.get(position - 1);
        }

        BaseApplication.putCache("first", previousBean);
        BaseApplication.putCache("second", currentBean);

        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, 10086);
    }

    /**
     * Hands one bean to EditActivity under the "puzzle" cache key with EditIds.getIds() as the
     * "ids" extra. Its result comes back under request code 998.
     */
    public final void editItemAt(int position) {
        PuzzleBean bean = puzzleList.get(position);

        if (bean.isBigPicture()) {
            Toast.makeText(activity, "当前图片尺寸过大，暂时无法操作", Toast.LENGTH_SHORT).show();
            return;
        }

        BaseApplication.putCache("puzzle", bean);

        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("ids", EditIds.getIds());
        startActivityForResult(intent, 998);
    }

    @Override
    public void loadData() {
        initData();
    }

    /**
     * Binds the toolbar and bottom buttons, sets the title text, and routes all five clicks to
     * onClick.
     */
    @Override
    public void initView() {
        backButton = findViewById(R.id.button_back);
        saveButton = findViewById(R.id.button_save);
        borderButton = findViewById(R.id.puzzle_button_border);
        galleryButton = findViewById(R.id.puzzle_button_gallery);
        sortButton = findViewById(R.id.puzzle_button_sort);
        recyclerView = findViewById(R.id.recycler_view);

        titleView = findViewById(R.id.text_title);
        titleView.setText("拼长图");

        backButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_puzzle;
    }


    /**
     * Called from loadData. In mode 2 the list comes at once from the "puzzle_list" cache key. In
     * every other mode PuzzleBeanProxy builds it from the "data" extra and reports through a
     * callback while a progress dialog is shown.
     */
    public final void initData() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);

        // mode 2 takes the prepared list from the shared cache
        if (mode == 2) {
            // Unchecked cast: the cache must hold a List<PuzzleBean> under this key, the same key
            // this screen fills before opening SortActivity or SaveActivity.
            puzzleList = (List<PuzzleBean>) BaseApplication.takeCache("puzzle_list");
            setupAdapter();
        } else {
            // Whatever was passed as the "data" serializable extra goes to the proxy unchanged;
            // for example mode 1 gives MODE_HORIZONTAL.
            ArrayList photoInfoArrayList = (ArrayList) intent.getSerializableExtra("data");
            // Mode 2 is handled above; mode 0 slices vertically, any other mode horizontally.
            int sliceMode = mode != 0 ? PuzzleConstant.MODE_HORIZONTAL : PuzzleConstant.MODE_VERTICAL;

            ProgressDialog progressDialog = new ProgressDialog();

            PuzzleBeanProxy puzzleBeanProxy = new PuzzleBeanProxy(this, photoInfoArrayList, sliceMode);

            puzzleBeanProxy.setCallBack(new PuzzleBeanProxy.CallBack() {
                @Override
                public void success(List<PuzzleBean> puzzleBeanList) {
                    progressDialog.dismissWhenResumed();
                    puzzleList = puzzleBeanList;
                    setupAdapter();
                }

                @Override
                public void fail(Exception e) {
                    String message = e.getMessage();
                    if (TextUtils.isEmpty(message)) message = "图片异常";
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                }
            });

            puzzleBeanProxy.start();

            progressDialog.showWhenResumed(this);
        }
    }

    /**
     * Modes 0 and 2 use the vertical PuzzleAdapter with a vertical LinearLayoutManager; for
     * example mode 1 uses HorizontalPuzzleAdapter scrolled sideways. The mode value itself is
     * passed to setPieceCount.
     */
    public final void setupAdapter() {
        if (mode == 0 || mode == 2) {
            adapter = new PuzzleAdapter(activity, puzzleList);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            adapter = new HorizontalPuzzleAdapter(activity, puzzleList);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                    RecyclerView.HORIZONTAL, false));
        }
        adapter.setPieceCount(mode);
        recyclerView.setAdapter(adapter);

        // Each callback first deselects and redraws the touched item, then maps the action code.
        // Codes 0 and 2 pair the item with the previous one, 1 and 3 with the next, 4 edits, 5
        // replaces and 6 removes; any other code only deselects.
        adapter.setCallback(new PuzzleLineAdapter.PairListener() {
            @Override
            public void call(int action, int position) {
                puzzleList.get(position).setSelected(false);
                adapter.notifyItemChanged(position);

                switch (action) {
                    case 0:
                        PuzzleActivity.this.clipItemWithPreviousAlt(position);
                        break;

                    case 1:
                        PuzzleActivity.this.clipItemWithNext(position);
                        break;
                    case 2:
                        PuzzleActivity.this.clipItemWithPrevious(position);
                        break;
                    case 3:
                        PuzzleActivity.this.clipItemWithNextAlt(position);
                        break;
                    case 4:
                        PuzzleActivity.this.editItemAt(position);
                        break;
                    case 5:
                        PuzzleActivity.this.replaceImage(position);
                        break;
                    case 6:
                        // A full refresh follows the removal because every later item shifts down
                        // by one position.
                        puzzleList.remove(position);
                        PuzzleActivity.this.adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Opens a single-pick gallery and rewrites the bean at position in place. It clears the bean,
     * marks it as changed, and sets the new path and size; unlike pickImages, it does not set
     * originalPath. A null or empty result shows a toast and leaves the bean untouched.
     */
    public final void replaceImage(final int position) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())

                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.size() == 0) {
                            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LocalMedia media = result.get(0);

                        PuzzleBean puzzleBean = puzzleList.get(position);
                        puzzleBean.clear();
                        puzzleBean.setImageChange(true);

                        int width = media.getWidth();
                        int height = media.getHeight();

                        // Same 6000-pixel rule as pickImages; a smaller image does not set the
                        // flag here.
                        if (width > 6000 || height > 6000) {
                            puzzleBean.setBigPicture(true);
                        }

                        puzzleBean.setImagePath(media.getPath());
                        puzzleBean.setBitmapWidth(width);
                        puzzleBean.setBitmapHeight(height);

                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * The width reported by the dialog is stored in borderWidth and applied to every bean. A
     * chosen color is applied to every bean but not stored, so only the width is preset when the
     * dialog reopens.
     */
    public final void showBorderDialog() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity);
        colorPickerDialog.updateProgress(borderWidth);
        colorPickerDialog.setListener(new ColorPickerDialog.ColorChangeListener() {
            @Override
            public void onOpacityChanged(int width) {
                // Despite the callback's name, its value is used as the border width.
                borderWidth = width;
                for (PuzzleBean puzzleBean : puzzleList) {
                    puzzleBean.setBorderWidth(width);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onColorChanged(int color) {
                for (PuzzleBean puzzleBean : puzzleList) {
                    puzzleBean.setBorderColor(color);
                }
                adapter.notifyDataSetChanged();
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Only RESULT_OK with request code 998 (edit), 10010 (sort) or 10086 (clip) triggers a redraw;
     * any other code or a cancelled result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 998 || requestCode == 10010 || requestCode == 10086) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;

            case R.id.puzzle_button_gallery:
                pickImages();
                break;

            // The current list is cached for SortActivity, and the sort's OK result is redrawn
            // through request code 10010.
            case R.id.puzzle_button_sort:
                BaseApplication.putCache("puzzle_list", puzzleList);
                Intent intent = new Intent(this.activity, SortActivity.class);
                intent.putExtra("mode", mode);
                startActivityForResult(intent, 10010);
                break;

            case R.id.puzzle_button_border:
                showBorderDialog();
                break;

            case R.id.button_save:

                // Save is ignored while the list is not yet built or after every item has been
                // removed.
                if (puzzleList == null) return;
                if (puzzleList.size() == 0) return;

                // SaveActivity reads the list from the same cache key and is started without
                // waiting for a result.
                BaseApplication.putCache("puzzle_list", puzzleList);

                PuzzleActivity.this.startActivity(new Intent(PuzzleActivity.this.activity,
                        SaveActivity.class).putExtra("mode", mode));
                break;
        }
    }

}
