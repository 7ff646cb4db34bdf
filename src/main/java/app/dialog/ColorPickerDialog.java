/*
 * Bottom-anchored, full-width picker that reports colour and opacity choices to one
 * ColorChangeListener. The horizontal swatch list and a second, full colour picker both update
 * colorPreview and pass the chosen colour to onColorChanged. The seek bar passes its progress to
 * onOpacityChanged. The dialog does not dim the window behind it, so the edited content stays
 * visible while a colour is chosen.
 */
package app.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseDialog;
import app.puzzle.adapter.PuzzleColorAdapter;

import com.melladex.imageeditor.views.ColorView;
import com.melladex.puzzle.R;

public class ColorPickerDialog extends BaseDialog {

    public RecyclerView colorList;
    public ImageView closeButton;
    public SeekBar opacitySeekBar;
    public TextView valueText;
    public LinearLayout customColorButton;
    public ColorView colorPreview;

    /**
     * The single receiver of every colour and opacity change. Each call site checks it for null,
     * so events that happen before setListener are dropped.
     */
    public ColorChangeListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    public boolean isBottomGravity() {
        return true;
    }

    @Override
    public boolean hasWindowAnimations() {
        return false;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public void initView() {
        closeButton = findViewById(R.id.closeButton);
        colorList = findViewById(R.id.colorList);
        opacitySeekBar = findViewById(R.id.opacitySeekBar);
        valueText = findViewById(R.id.valueText);
        customColorButton = findViewById(R.id.customColorButton);
        colorPreview = findViewById(R.id.colorPreview);

        // 关闭按钮
        closeButton.setOnClickListener(v -> dismiss());

        // 自定义颜色
        customColorButton.setOnClickListener(v -> {
            // Fully qualified because the second picker has the same simple name as this class. A
            // colour chosen there is handled the same way as a swatch pick.
            app.colorpicker.dialog.ColorPickerDialog dialog = new app.colorpicker.dialog.ColorPickerDialog(context);
            dialog.setListener(selectedColor -> {
                colorPreview.setBackgroundColor(selectedColor);
                if (listener != null) {
                    listener.onColorChanged(selectedColor);
                }
            });
            dialog.show();
        });

        // 透明度
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the raw progress as text. The listener gets the same value whether the
                // user moved the slider or updateProgress set it.
                valueText.setText(progress + "");
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void initData() {
        // A dim amount of zero leaves the content behind the dialog undarkened.
        getWindow().setDimAmount(0.0f);
        PuzzleColorAdapter adapter = new PuzzleColorAdapter(getContext());
        // Swatches scroll horizontally in a single row, in normal order.
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(adapter);
        adapter.setListener(new PuzzleColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                colorPreview.setBackgroundColor(color);
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public interface ColorChangeListener {

        /**
         * 颜色发生改变
         */
        void onColorChanged(int color);

        /**
         * 透明度发生改变
         */
        void onOpacityChanged(int opacity);
    }

    /**
     * Sets the slider from outside, for example to show an existing opacity. Posting runs the work
     * later on the slider's UI-thread queue. Because setProgress fires onProgressChanged when the
     * value changes, the listener also receives onOpacityChanged for this programmatic change.
     */
    public void updateProgress(int progress) {
        opacitySeekBar.post(() -> {
            opacitySeekBar.setProgress(progress);
            valueText.setText(progress + "");
        });
    }

}
