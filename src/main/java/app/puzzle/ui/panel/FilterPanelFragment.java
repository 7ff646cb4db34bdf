/*
 * Panel for choosing a color for the editor, either from a horizontal preset list or from a color
 * picker dialog. initView wires the dialog button, and initData builds the adapter for the list.
 * Both paths end in the same editor.setColor call, so the last choice from either source wins.
 */
package app.puzzle.ui.panel;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.dialog.ColorPickerDialog;
import app.puzzle.adapter.PuzzleColorAdapter;

import com.melladex.puzzle.R;

public class FilterPanelFragment extends BasePanelFragment {

    public LinearLayout dialogButton;
    public RecyclerView filterList;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_panel_filter;
    }

    @Override
    public void initView(View view) {
        dialogButton = view.findViewById(R.id.diy_filter_layout);
        filterList = view.findViewById(R.id.puzzle_filter_list);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog object is built on each tap rather than reused across openings.
                ColorPickerDialog dialog = new ColorPickerDialog(activity);
                dialog.setListener(new ColorPickerDialog.OnColorConfirmListener() {
                    @Override
                    public void onConfirm(int color) {
                        editor.setColor(color);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void initData() {
        PuzzleColorAdapter puzzleColorAdapter = new PuzzleColorAdapter(getContext());
        // Horizontal and not reversed, so presets scroll side to side in adapter order.
        filterList.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        filterList.setAdapter(puzzleColorAdapter);
        puzzleColorAdapter.setListener(new PuzzleColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                editor.setColor(color);
            }
        });
    }
}
