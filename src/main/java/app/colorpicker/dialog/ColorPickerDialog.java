/*
 * Builds a dialog with two tabs for choosing a colour: a five-column grid of preset swatches and a
 * free-form picker that shows its colour as hex text. The grid callback and the picker callback
 * both write into selectedColor. The save button hands that value to OnColorConfirmListener and
 * then dismisses the dialog. Opening the custom tab seeds the picker from selectedColor, so a
 * preset tapped first becomes the picker's starting point.
 */
package app.colorpicker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.colorpicker.views.ColorPickerViewNew;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.grid.ColorAdapter;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Twenty ARGB colours. With the five-column grid they fill exactly four rows.
     */
    public static final int[] PRESET_COLORS = new int[]{
            0xFFFFFFFF, 0xFF000000, 0xFFF05B9D, 0xFFDEAC8B, 0xFF444693,
            0xFF426AB2, 0xFFF25B6C, 0xFFF57921, 0xFF81752D, 0xFF8552A1,
            0xFF867892, 0xFFEF4136, 0xFFAD6767, 0xFFAA373E, 0xFF1E953F,
            0xFF65C295, 0xFFD9D6C3, 0xFFC37E00, 0xFFFFD401, 0xFF8F4B38
    };

    /**
     * This initializer runs after BaseDialog's constructor has called initViews and initContent,
     * so the dialog starts on red while no preset is marked.
     */
    public int selectedColor = Color.RED;

    public TextView titleText;
    public RelativeLayout presetLayout;
    public RecyclerView recyclerView;
    public TextView customTab;
    public RelativeLayout customLayout;
    public ColorPickerViewNew colorPicker;
    public TextView presetTab;
    public TextView hexText;
    public ImageView cancelButton;
    public ImageView saveButton;

    public OnColorConfirmListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    public boolean isBottomGravity() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_color_picker_hsv;
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_dialog_color_picker_title);
        presetLayout = findViewById(R.id.rl_dialog_color_picker_list);
        recyclerView = findViewById(R.id.recycler_dialog_color_picker);
        customTab = findViewById(R.id.tv_dialog_color_picker_custom);
        customLayout = findViewById(R.id.rl_dialog_color_picker_custom);
        colorPicker = findViewById(R.id.selector_dialog_color_picker);
        presetTab = findViewById(R.id.tv_dialog_color_picker_preset);
        hexText = findViewById(R.id.tv_dialog_color_picker);
        cancelButton = findViewById(R.id.img_dialog_color_picker_cancel);
        saveButton = findViewById(R.id.img_dialog_color_picker_save);

        customTab.setOnClickListener(this);
        presetTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        colorPicker.setOnColorChangedListener(new ColorPickerViewNew.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                // Formatting an opaque ARGB int gives eight hex digits, and dropping the first two
                // removes the alpha: 0xFFF05B9D becomes FFF05B9D and then #F05B9D.
                String hex = String.format("%06X", selectedColor);
               String actualHex = hex.substring(2, hex.length());
               hexText.setText("#"+actualHex);
            }
        });
    }

    @Override
    public void initContent() {
        List<ColorAdapter.ColorItem> items = new ArrayList<>();
        // Each preset is wrapped in a ColorItem whose selected flag stays false, so no swatch
        // shows a check mark until one is tapped.
        for (int color : PRESET_COLORS){
            ColorAdapter.ColorItem item = new ColorAdapter.ColorItem();
            item.color = color;
            items.add(item);
        }
        ColorAdapter adapter = new ColorAdapter(items, context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.setAdapter(adapter);

        // A preset tap only updates selectedColor; the picker and the hex text catch up the next
        // time the custom tab is opened.
        adapter.setListener(new ColorAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position, int color) {
                selectedColor = color;
            }
        });
    }

    public void setListener(OnColorConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dialog_color_picker_preset) {
            titleText.setText("选择颜色");
            customLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_dialog_color_picker_custom) {
            titleText.setText("自定义颜色");
            customLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
            // The picker is seeded before the hex text is set, so both show the current selection,
            // whichever tab produced it.
            colorPicker.setColor(selectedColor);
            String hex = String.format("%06X", selectedColor);
            String actualHex = hex.substring(2, hex.length());
            hexText.setText("#"+actualHex);
        } else if (id == R.id.img_dialog_color_picker_save) {
            // setListener must have been called earlier, because the listener is invoked here
            // without a null check.
            listener.onConfirm(selectedColor);
            dismiss();
        } else if (id == R.id.img_dialog_color_picker_cancel) {
            dismiss();
        }
    }

    /**
     * Receives the ARGB colour held in selectedColor at the moment save is tapped.
     */
    public interface OnColorConfirmListener{
        void onConfirm(int color);
    }
}
