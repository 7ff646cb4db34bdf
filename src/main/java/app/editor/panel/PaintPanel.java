/*
 * Lets the user draw over the image held by a FreedomView and applies the drawing as a filter. The
 * constructor inflates one layout and wires two swatch rows, two seek bars and the click handler.
 * Together these push color, width and mode changes into handPaintView, while the PaintModeView
 * sample follows the pen color and width. Tab clicks switch the visible sub-panel and the drawing
 * mode, and undo and redo are gated by selected states that handPaintView's callback keeps
 * current. Confirm exports the drawing onto sourceBitmap, and PaintSaveTask then composites it in
 * the background, hands the result and its filter to the listener, and hides the panel.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.editimage.view.PaintModeView;
import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.handpaint.HandPaintView;
import com.melladex.imageeditor.views.ColorView;
import com.melladex.imageeditor.views.FreedomView;

import app.colorpicker.dialog.ColorPickerDialog;
import app.editor.core.FilterView;
import app.editor.core.WatermarkFilter;
import app.filter.ui.SwatchAdapter;
import app.image.ScreenUtil;

/**
 * Hosts a HandPaintView with pen, eraser and background tabs. rootView is added to parent on
 * show() and removed on hide(), and the attached flag keeps both calls from repeating.
 */
public class PaintPanel implements EditPanel, View.OnClickListener, ColorPickerDialog.OnColorConfirmListener {

    /**
     * Null until setSourceView runs.
     */
    public FreedomView freedomView;
    public boolean attached;
    public LayoutInflater inflater;
    public Context context;
    public ViewGroup parent;
    public View rootView;
    /**
     * Both swatch rows are built from this one array of eleven opaque ARGB values.
     */
    public int[] colors = new int[]{0xff000000, 0xff444444, 0xff888888, 0xffcccccc, 0xffffffff, 0xffff0000, 0xff00ff00,
            0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff};

    public TextView paintTab, eraserTab, backgroundTab;

    public TextView undoView, redoView;
    public ImageView cancelButton, confirmButton;

    /**
     * paint panel
     */
    public SeekBar paintSizeSeekBar;
    public RecyclerView strokeColorList;
    public LinearLayout paintPanel;
    /**
     * Written only by the stroke swatch listener; the pen tab click re-applies it to
     * handPaintView.
     */
    public int strokeColor = 0xffff0000;
    public TextView strokeColorButton;

    /**
     * background panel
     */
    public ColorView colorView;
    public RecyclerView backgroundColorList;
    public LinearLayout backgroundPanel;
    public TextView backgroundColorButton;
    /**
     * Written by the background swatch listener and the post in initBackgroundPanel; the
     * background tab click re-applies it to handPaintView.
     */
    public int backgroundColor = 0xffff0000;

    /**
     * eraser panel
     */
    public SeekBar eraserSeekBar;
    public ConstraintLayout eraserPanel;
    /**
     * listener
     */
    public PaintListener listener;

    /**
     * Preview of the pen; its measured width becomes the pen size seek bar's maximum.
     */
    public PaintModeView paintView;
    public HandPaintView handPaintView;
    public Bitmap sourceBitmap;

    /**
     * Besides update, the panel calls show, clearFilters and addFilter on it, which it inherits
     * from FilterView.
     */
    public interface PaintListener extends FilterView {
        @Override
        void update(Bitmap bitmap);
    }

    public PaintPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so parent only supplies layout params; show() performs the actual
        // add.
        rootView = inflater.inflate(R.layout.paint_panel, this.parent, false);

        paintSizeSeekBar = rootView.findViewById(R.id.paintSize);
        strokeColorList = rootView.findViewById(R.id.strokeColorList);
        paintView = rootView.findViewById(R.id.paintSample);
        paintTab = rootView.findViewById(R.id.drawPen);
        eraserTab = rootView.findViewById(R.id.drawEraser);
        eraserSeekBar = rootView.findViewById(R.id.eraserSize);
        paintPanel = rootView.findViewById(R.id.paintPanel);
        eraserPanel = rootView.findViewById(R.id.eraserPanel);
        undoView = rootView.findViewById(R.id.undoView);
        redoView = rootView.findViewById(R.id.redoView);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        confirmButton = rootView.findViewById(R.id.confirmButton);
        strokeColorButton = rootView.findViewById(R.id.strokeColorButton);

        backgroundColorList = rootView.findViewById(R.id.backgroundColorList);
        backgroundColorButton = rootView.findViewById(R.id.backgroundColorButton);
        colorView = rootView.findViewById(R.id.canvasColor);
        backgroundTab = rootView.findViewById(R.id.drawCanvas);
        backgroundPanel = rootView.findViewById(R.id.backgroundPanel);

        handPaintView = rootView.findViewById(R.id.paintView);

        paintTab.setSelected(true);
        eraserTab.setSelected(false);
        backgroundTab.setSelected(false);

        // Keeps undoView and redoView selected exactly when handPaintView reports that an undo or
        // redo is possible; onClick reads these states before calling undo or redo.
        handPaintView.setOperateCallback(new HandPaintView.OperateCallback() {
            @Override
            public void onOperateStateChanged(boolean canUndo, boolean canRedo) {
                undoView.setSelected(canUndo);
                redoView.setSelected(canRedo);
            }
        });

        // initPaintPanel sets the eraser bar to 20 before initEraserSlider attaches its listener,
        // so that first value is not pushed to handPaintView here.
        initPaintPanel();
        initEraserSlider();
        initBackgroundPanel();

        bindClickListeners();
    }

    /**
     * A background swatch pick tints colorView and sets handPaintView's color at once, whichever
     * tab is active.
     */
    public final void initBackgroundPanel() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        backgroundColorList.setLayoutManager(manager);
        backgroundColorList.setHasFixedSize(false);

        SwatchAdapter adapter = new SwatchAdapter(colors, context);
        adapter.setListener(new SwatchAdapter.OnSwatchSelectedListener() {
            @Override
            public void onSwatchSelected(int color) {
                backgroundColor = color;
                colorView.setBackgroundColor(color);
                handPaintView.setColor(color);
            }
        });
        backgroundColorList.setAdapter(adapter);

        // Posted so it runs after colorView is laid out; it sets colorView and backgroundColor to
        // the same 0xffff0000 default that strokeColor starts with.
        colorView.post(new Runnable() {
            @Override
            public void run() {
                colorView.setBackgroundColor(0xffff0000);
                backgroundColor = 0xffff0000;
            }
        });
    }

    /**
     * Progress passes straight through as the eraser width, bounded by the dip-based maximum set
     * in initPaintPanel and show().
     */
    public final void initEraserSlider() {
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                handPaintView.setEraserWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public final void initPaintPanel() {

        // Posted because the measured width is still 0 before layout, so the bar's maximum becomes
        // the sample's full width. If progress actually changes to 20, the size listener fires and
        // syncs handPaintView's width.
        paintView.post(new Runnable() {
            @Override
            public void run() {
                paintView.setPaintStrokeColor(0xffff0000);
                paintSizeSeekBar.setMax(paintView.getMeasuredWidth());
                paintSizeSeekBar.setProgress(20);
            }
        });
        // Maximum is 30 dp converted for this screen; for example, at a density of 3 that is 90,
        // with 20 as the starting width.
        eraserSeekBar.setMax(ScreenUtil.dipToPx(context, 30.0F));
        eraserSeekBar.setProgress(20);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        strokeColorList.setLayoutManager(manager);
        strokeColorList.setHasFixedSize(false);

        SwatchAdapter adapter = new SwatchAdapter(colors, context);
        adapter.setListener(new SwatchAdapter.OnSwatchSelectedListener() {
            @Override
            public void onSwatchSelected(int color) {
                strokeColor = color;
                paintView.setPaintStrokeColor(color);
                handPaintView.setColor(color);
            }
        });

        strokeColorList.setAdapter(adapter);

        paintSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                paintView.setPaintStrokeWidth(progress);
                // handPaintView takes the sample's stroke width truncated to int, not progress
                // itself, so the two stay in step.
                handPaintView.setWidth((int) paintView.getStokenWidth());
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
     * Must run before confirm. PaintSaveTask reads freedomView's size and matrix, and exports onto the
     * bitmap captured here.
     */
    public void setSourceView(FreedomView freedomView) {
        this.freedomView = freedomView;
        // Captured only here; a later change to freedomView's bitmap is not seen until this is
        // called again.
        this.sourceBitmap = freedomView.getBitmap();
    }


    public final void bindClickListeners() {
        paintTab.setOnClickListener(this);
        eraserTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        strokeColorButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
    }


    /**
     * Also sets handPaintView's color to 0xffff0000; strokeColor and backgroundColor are left
     * unchanged.
     */
    public void setListener(PaintListener listener) {
        this.listener = listener;
        handPaintView.setColor(0xffff0000);
    }

    /**
     * Each call re-runs the pen tab branch through performClick and reposts the same width setup
     * as initPaintPanel, plus the eraser bar, so a reopened panel starts at size 20.
     */
    public void show() {
        if (!attached) {
            parent.addView(rootView);
            attached = true;
        }

        // listener.show runs on every call, even when rootView was already attached.
        if (listener != null) listener.show();

        paintTab.performClick();
        paintView.post(new Runnable() {
            @Override
            public void run() {
                paintView.setPaintStrokeColor(0xffff0000);
                paintSizeSeekBar.setMax(paintView.getMeasuredWidth());
                paintSizeSeekBar.setProgress(20);

                eraserSeekBar.setMax(ScreenUtil.dipToPx(context, 30.0F));
                eraserSeekBar.setProgress(20);
            }
        });
    }

    @Override
    public void hide() {
        if (attached) {
            parent.removeView(rootView);
            attached = false;
        }

        // clearFilters runs on every hide, including the one that ends PaintSaveTask.
        if (listener != null) listener.clearFilters();
    }

    /**
     * 1.0 picks the stroke color, 2.0 the background color
     */
    public double colorTarget;

    /**
     * Only colorTarget values 1.0 or 2.0 apply a pick; the default 0.0 ignores it. Both branches
     * set handPaintView's color directly without writing strokeColor or backgroundColor, which the
     * tab clicks read.
     */
    @Override
    public void onConfirm(int color) {
        if (colorTarget == 1.0) {
            paintView.setPaintStrokeColor(color);
            handPaintView.setColor(color);
        } else if (colorTarget == 2.0) {
            colorView.setBackgroundColor(color);
            handPaintView.setColor(color);
        }
    }

    @Override
    public void onClick(View view) {
        // The three tab branches each select one tab and show one sub-panel, pairing modes 0, 2
        // and 1 with pen, eraser and background.
        switch (view.getId()) {

            case R.id.drawPen:
                paintTab.setSelected(true);
                backgroundTab.setSelected(false);
                eraserTab.setSelected(false);
                paintPanel.setVisibility(View.VISIBLE);
                eraserPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);

                handPaintView.setMode(0);
                handPaintView.setColor(strokeColor);
                break;
            case R.id.drawEraser:
                paintTab.setSelected(false);
                backgroundTab.setSelected(false);
                eraserTab.setSelected(true);
                paintPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                eraserPanel.setVisibility(View.VISIBLE);

                // The eraser branch leaves handPaintView's color as it was.
                handPaintView.setMode(2);
                break;
            case R.id.drawCanvas:
                paintTab.setSelected(false);
                backgroundTab.setSelected(true);
                eraserTab.setSelected(false);
                paintPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                eraserPanel.setVisibility(View.GONE);

                handPaintView.setMode(1);
                handPaintView.setColor(backgroundColor);
                break;
            case R.id.undoView:
                // The selected state mirrors canUndo from the callback, so a click with nothing to
                // undo returns before reaching handPaintView.
                if (!undoView.isSelected()) return;

                handPaintView.undo();
                break;
            case R.id.redoView:
                if (!redoView.isSelected()) return;
                handPaintView.redo();
                break;
            case R.id.cancelButton:
                hide();
                break;
            case R.id.confirmButton:
                // If the exported bitmap is null, PaintSaveTask returns null and the panel simply
                // hides.
                Bitmap resultBitmap = handPaintView.exportBitmap(sourceBitmap);
                new PaintSaveTask().execute(resultBitmap);
                break;
            case R.id.strokeColorButton: {
                // Set before the dialog opens so that onConfirm knows which color the pick is for.
                colorTarget = 1.0;
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                colorPickerDialog.setListener(this);
                colorPickerDialog.show();
                break;
            }
            case R.id.backgroundColorButton: {
                colorTarget = 2.0;
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                colorPickerDialog.setListener(this);
                colorPickerDialog.show();
                break;
            }
        }
    }


    /**
     * Inner class, so it reads freedomView, sourceBitmap, listener and context from the panel at run time.
     */
    public class PaintSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread, so the filter added is the one that produced the bitmap.
         */
        public WatermarkFilter processor;

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {

            Bitmap bitmap = bitmaps[0];
            if (bitmap == null) return null;

            // WatermarkFilter is built from the exported drawing plus freedomView's current width,
            // height and matrix, and process then runs on sourceBitmap.
            float width = freedomView.getWidth();
            float height = freedomView.getHeight();
            Matrix matrix = freedomView.getMatrix();
            processor = new WatermarkFilter(bitmap, width, height, matrix);
            return processor.process(sourceBitmap);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Logged on every completion, even when no bitmap came back.
            MobclickAgent.onEvent(context, "event_paint");
            // On null the listener gets neither a bitmap nor a filter, but the panel still hides.
            if (bitmap != null) {
                listener.update(bitmap);
                listener.addFilter(processor);
            }

            hide();
        }
    }


}
