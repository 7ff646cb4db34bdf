/*
 * Panel with two sliders that push opacity and size into the shared editor options object from
 * BasePanelFragment. initView looks up both bars and attaches listeners, and initData has nothing
 * to load.
 */
package app.puzzle.ui.panel;

import android.view.View;
import android.widget.SeekBar;

import com.melladex.puzzle.R;

public class AdjustPanelFragment extends BasePanelFragment {
    public SeekBar opacityBar;
    public SeekBar sizeBar;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_panel_adjust;
    }

    @Override
    public void initView(View view) {
        opacityBar = view.findViewById(R.id.opacity_bar);
        sizeBar = view.findViewById(R.id.size_bar);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, so progress set from code returns here and
                // never writes back into the editor.
                if(!fromUser){
                    return;
                }
                editor.setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!fromUser){
                    return;
                }
                // Raw progress is passed on unchanged, so the bar's max in the layout sets the
                // range that setSize receives.
                editor.setSize(progress);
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

    }
}
