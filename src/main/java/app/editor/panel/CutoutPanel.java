/*
 * Lets the user cut a subject out of a FreedomView's bitmap, either by drawing in a CutoutView or
 * by running BodySegmenter, and passes the outcome to a FilterView callback. The constructor
 * inflates the layout, routes the buttons to onClick and builds the color list. attachTo then
 * loads the source bitmap and, once cutoutView's posted task runs, clicks the default tabs. show
 * adds the panel to parent, and both done and close end in hide. applyCutout dereferences callback
 * and, in mode 1, freedomView, so setCallback and attachTo must come before done.
 */
package app.editor.panel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.cutout.CutoutView;
import com.melladex.imageeditor.views.FreedomView;

import java.util.ArrayList;
import java.util.List;

import app.editor.core.FilterView;
import app.editor.core.MaskFilter;
import app.editor.core.NativeFilter;
import app.editor.model.ColorItem;
import app.filter.ui.ColorAdapter;
import app.recycler.decor.SpacingDecoration;
import app.segment.BodySegmenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Panel with two tabs over one image: manual cutout drawn in cutoutView (mode 1) and automatic
 * segmentation shown in previewImage (mode 2). The attached flag records whether rootView is in
 * parent, so show and hide can each be called more than once.
 */
public class CutoutPanel implements EditPanel, View.OnClickListener {
    public ConstraintLayout editPanel;
    public ImageView eraseButton;
    public ImageView undoButton;
    public ImageView redoButton;
    /**
     * Set by attachTo from the FreedomView; mode 1 filters it through MaskFilter, and processImage
     * segments it.
     */
    public Bitmap sourceBitmap;
    public CutoutView cutoutView;
    // 1: manual cutout tab, 2: automatic preview tab
    public int mode = 1;
    public TextView tabPreview, tabCutout, tabPaintOn, tabPaintOff, tabTool1, tabTool2, tabTool3, tabTool4, resetButton, doneTab;
    public ImageView closeButton, saveButton;
    public View rootView;
    public ViewGroup parent;
    public LayoutInflater inflater;
    public LinearLayout toolPanel;
    public RelativeLayout overlay;
    public boolean attached;
    public Context context;
    public ImageView previewImage;
    /**
     * Segmentation output, null until processImage succeeds and set back to null by reset and
     * hide; done in mode 2 applies it only when non-null.
     */
    public Bitmap resultBitmap;
    /**
     * Filled with the four tool tabs by bindListeners, in the order that maps tool_1 to tool_4
     * onto setMode 0 to 3.
     */
    public List<TextView> modeTabs = new ArrayList();
    public FreedomView freedomView;
    public List<ColorItem> colorList;
    public RecyclerView colorRecycler;
    /**
     * Starts as the first swatch, red, and follows the adapter's selection; attachTo hands it to
     * cutoutView.
     */
    public int paintColor;
    public CutoutView.OnStatusChangeListener statusListener;
    /**
     * May stay null: hide and attachTo check it, applyCutout does not.
     */
    public FilterView callback;

    /**
     * Inflates panel_paint with attachToRoot false, so rootView enters parent only through show;
     * bindListeners and setupColorList need every view looked up first.
     */
    public CutoutPanel(Context _context, ViewGroup _parent) {
        context = _context;
        parent = _parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.panel_paint, parent, false);

        cutoutView = rootView.findViewById(R.id.paint_view);
        overlay = rootView.findViewById(R.id.touch_overlay);

        closeButton = rootView.findViewById(R.id.close);
        tabPreview = rootView.findViewById(R.id.tab_preview);

        tabCutout = rootView.findViewById(R.id.tab_paint);
        saveButton = rootView.findViewById(R.id.done);
        toolPanel = rootView.findViewById(R.id.paint_panel);
        tabPaintOn = rootView.findViewById(R.id.tab_on);
        tabPaintOff = rootView.findViewById(R.id.tab_off);
        tabTool1 = rootView.findViewById(R.id.tool_1);

        tabTool2 = rootView.findViewById(R.id.tool_2);
        tabTool3 = rootView.findViewById(R.id.tool_3);
        tabTool4 = rootView.findViewById(R.id.tool_4);
        undoButton = rootView.findViewById(R.id.undo);
        redoButton = rootView.findViewById(R.id.redo);

        previewImage = rootView.findViewById(R.id.preview_image);
        resetButton = rootView.findViewById(R.id.reset);
        doneTab = rootView.findViewById(R.id.preview_done);

        editPanel = rootView.findViewById(R.id.edit_panel);
        colorRecycler = rootView.findViewById(R.id.color_list);

        eraseButton = rootView.findViewById(R.id.erase);

        bindListeners();
        setupColorList();
    }

    @Override
    public void hide() {
        // The guard keeps a second hide from removing rootView again, but the callback filters,
        // the cutout and the segmentation result are cleared on every call, attached or not.
        if (attached) {
            parent.removeView(rootView);
            attached = false;
        }

        if (callback != null) {
            callback.clearFilters();
        }

        cutoutView.clear();
        resultBitmap = null;
    }

    /**
     * Bolds and selects the tab whose id matches and resets the others, so at most one tool tab
     * appears active; an id not in modeTabs leaves all four unselected.
     */
    public final void selectTab(int id) {
        for (TextView tab : modeTabs) {
            if (tab.getId() == id) {
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.setSelected(true);
            } else {
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Undo and redo read their own selected state, which statusListener sets from canUndo
            // and canRedo, so a click with nothing to undo or redo does nothing.
            case R.id.redo:
                if (!redoButton.isSelected()) {
                    return;
                }
                cutoutView.redo();
                break;
            case R.id.undo:
                if (!undoButton.isSelected()) {
                    return;
                }
                cutoutView.undo();
                break;
            case R.id.close:
                // Close discards the cutout without applying anything to the callback.
                cutoutView.clear();
                hide();
                break;
            // applyCutout must run before hide, because hide clears cutoutView and
            // applyCutout reads its cutout chain.
            case R.id.done:
                applyCutout();
                hide();
                break;
            case R.id.erase:
                cutoutView.selectAll();
                break;
            case R.id.tab_preview:
                showPreviewMode();
                break;
            case R.id.tab_paint:
                showCutoutMode();
                break;
            // The on and off tabs keep opposite bold and selected states and switch cutoutView's
            // paint mode to match.
            case R.id.tab_on:
                tabPaintOn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabPaintOff.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabPaintOn.setSelected(true);
                tabPaintOff.setSelected(false);
                cutoutView.setPaintMode(true);
                break;
            case R.id.tab_off:
                tabPaintOn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabPaintOff.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabPaintOn.setSelected(false);
                tabPaintOff.setSelected(true);
                cutoutView.setPaintMode(false);
                break;
            // each tool tab selects its drawing mode in the cutout view
            case R.id.tool_1:
                selectTab(R.id.tool_1);
                cutoutView.setMode(0);
                break;
            case R.id.tool_2:
                selectTab(R.id.tool_2);
                cutoutView.setMode(1);
                break;
            case R.id.tool_3:
                selectTab(R.id.tool_3);
                cutoutView.setMode(2);
                break;
            case R.id.tool_4:
                selectTab(R.id.tool_4);
                cutoutView.setMode(3);
                break;
            // Only computes and previews the segmentation; it reaches the callback when done is
            // pressed while mode is 2.
            case R.id.preview_done:
                processImage();
                break;
            case R.id.reset:
                // The preview goes back to the source and the last segmentation result is
                // dropped, so done applies nothing until the next segmentation.
                previewImage.setImageBitmap(sourceBitmap);
                resultBitmap = null;
                break;
        }
    }

    /**
     * Shows a progress dialog and segments sourceBitmap. The dialog is dismissed in the result
     * handler once a bitmap arrives, or in the error handler when segmentation fails.
     */
    public final void processImage() {
        // The dialog blocks further input while segmentation runs, so preview_done cannot start
        // overlapping requests through it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("抠图中...");
        dialog.show();

        // segment asynchronously, then show the result in the preview
        BodySegmenter.getInstance().segmentForegroundAsync(sourceBitmap, false)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // A newer result replaces any earlier one, and applyCutout reads this
                        // field in mode 2.
                        resultBitmap = bitmap;
                        previewImage.setImageBitmap(resultBitmap);
                        dialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure resultBitmap keeps its previous value and the preview is left
                        // as it was.
                        throwable.printStackTrace();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Three swatches, with only the first built with true. The adapter callback stores the chosen
     * color in paintColor, and attachTo passes paintColor to setPaintColor.
     */
    public final void setupColorList() {
        colorList = new ArrayList<>();
        colorList.add(new ColorItem(Color.RED, true));
        colorList.add(new ColorItem(Color.parseColor("#FFCC00"), false));
        colorList.add(new ColorItem(Color.parseColor("#008AFF"), false));

        paintColor = colorList.get(0).color;
        ColorAdapter adapter = new ColorAdapter(context, colorList);
        // Horizontal, non-reversed list, so the swatches run left to right in the order added.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(manager);
        colorRecycler.addItemDecoration(new SpacingDecoration());
        colorRecycler.setAdapter(adapter);

        // A selection updates both the stored color, which a later attachTo reapplies, and the
        // live cutout view.
        adapter.setListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                paintColor = color;
                cutoutView.setPaintColor(color);
            }
        });
    }

    public final void bindListeners() {

        // Returning true consumes every touch on the overlay, so touches there never reach views
        // beneath it.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tabCutout.setOnClickListener(this);
        tabPreview.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        tabPaintOn.setOnClickListener(this);
        tabPaintOff.setOnClickListener(this);
        tabTool1.setOnClickListener(this);
        tabTool2.setOnClickListener(this);
        tabTool3.setOnClickListener(this);
        tabTool4.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        doneTab.setOnClickListener(this);

        modeTabs.add(tabTool1);
        modeTabs.add(tabTool2);
        modeTabs.add(tabTool3);
        modeTabs.add(tabTool4);

        // The selected flags set here are the guards that onClick's undo and redo cases check.
        statusListener = new CutoutView.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(boolean canUndo, boolean canRedo) {
                undoButton.setSelected(canUndo);
                redoButton.setSelected(canRedo);
            }
        };

        cutoutView.setOnStatusChangeListener(statusListener);
    }

    /**
     * Mode 1 builds a MaskFilter from the cutout chain plus freedomView's size and matrix, so
     * attachTo must have run first. Mode 2 pushes the segmentation result and records a
     * NativeFilter, and nothing at all if processImage has not delivered one or reset dropped it.
     */
    public final void applyCutout() {
        if (mode == 1) {
            MaskFilter filter = new MaskFilter(cutoutView.getCutoutChain(),
                    freedomView.getWidth(), freedomView.getHeight(), freedomView.getMatrix());
            Bitmap result = filter.process(sourceBitmap);
            // The filter is registered before update, so the callback holds both the filter and
            // the bitmap it produced.
            callback.addFilter(filter);
            callback.update(result);
        } else {
            if (resultBitmap != null) {
                callback.addFilter(new NativeFilter());
                callback.update(resultBitmap);
            }
        }
    }

    public void attachTo(FreedomView view) {
        freedomView = view;
        sourceBitmap = view.getBitmap();

        // Clip rect and matrix are captured now but used only when the posted task runs.
        final RectF clipRect = freedomView.getRectF();
        final Matrix matrix = freedomView.getMatrix();
        // post defers the setup to cutoutView's UI-thread queue, after work already queued such as
        // layout.
        cutoutView.post(new Runnable() {
            @Override
            public void run() {
                cutoutView.setSource(sourceBitmap, clipRect, matrix);
                previewImage.setImageBitmap(sourceBitmap);
                cutoutView.setPaintColor(paintColor);
                if (callback != null) {
                    callback.show();
                }
                // performClick goes through onClick, so every attach resets the panel to cutout
                // mode, paint on and tool 1 (setMode 0), whatever was chosen before.
                tabCutout.performClick();
                tabPaintOn.performClick();
                tabTool1.performClick();
            }
        });
    }

    public void setCallback(FilterView callback) {
        this.callback = callback;
    }

    public void show() {
        if (!attached) {
            parent.addView(rootView);
            attached = true;
        }
    }

    /**
     * The selected tab is drawn at 18 and the other at 16. previewImage replaces cutoutView, and
     * editPanel with reset and preview_done replaces the tool panel. Erase is hidden because it
     * acts only on the cutout view.
     */
    public final void showPreviewMode() {
        tabCutout.setTextSize(16);
        tabPreview.setTextSize(18);
        tabCutout.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabPreview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Mode 2 sends done down applyCutout's segmentation branch.
        mode = 2;
        tabCutout.setSelected(false);
        tabPreview.setSelected(true);
        cutoutView.setVisibility(View.GONE);
        previewImage.setVisibility(View.VISIBLE);
        toolPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
        eraseButton.setVisibility(View.GONE);
    }

    public final void showCutoutMode() {
        // Mode 1 makes done build a MaskFilter from the drawn cutout; this method mirrors
        // showPreviewMode exactly.
        mode = 1;
        tabCutout.setTextSize(18);
        tabPreview.setTextSize(16);
        tabCutout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabPreview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabCutout.setSelected(true);
        tabPreview.setSelected(false);
        cutoutView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        toolPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);
        eraseButton.setVisibility(View.VISIBLE);
    }

}
