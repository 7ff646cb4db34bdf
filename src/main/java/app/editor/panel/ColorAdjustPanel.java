/*
 * Runs a colour adjustment panel: three sliders feed brightness, saturation and contrast values
 * into a preview view, and on confirm the adjusted bitmap and a matching filter go to the
 * FilterView listener. The constructor inflates the layout and wires every listener. show attaches
 * the root view once and resets the sliders, and hide detaches it and asks the listener to clear
 * its filters. The radio group picks which one slider is visible, while all three values stay in
 * the preview view. setBitmap and setListener must be called before the confirm button is used.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melladex.puzzle.R;
import com.umeng.analytics.MobclickAgent;
import com.melladex.imageeditor.views.IncreaseView;

import app.editor.core.ColorAdjustFilter;
import app.editor.core.FilterView;

public class ColorAdjustPanel implements EditPanel, View.OnClickListener {

    private Context context;
    private FilterView listener;
    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * Confirm copies the preview's adjustment of this bitmap, so it must be set before confirm is
     * pressed.
     */
    private Bitmap bitmap;

    private View rootView;
    /**
     * True while rootView is attached to container, so repeated show or hide calls add or remove
     * the view only once.
     */
    private boolean visible;

    private RelativeLayout touchArea;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private IncreaseView adjustView;
    private SeekBar brightnessBar;
    private SeekBar saturationBar;
    private SeekBar contrastBar;

    private RadioGroup modeGroup;
    private RadioButton brightnessRadio, saturationRadio, contrastRadio;

    public ColorAdjustPanel(Context context, ViewGroup parent){
        this.context = context;
        this.container = parent;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view is only inflated here and is added to the container
        // in show.
        rootView = inflater.inflate(R.layout.panel_color_adjust, container, false);

        touchArea = rootView.findViewById(R.id.panel_touch_area);
        cancelButton = rootView.findViewById(R.id.button_panel_cancel);
        confirmButton = rootView.findViewById(R.id.button_panel_confirm);
        brightnessBar = rootView.findViewById(R.id.bright_seekBar);
        saturationBar = rootView.findViewById(R.id.saturation_seekBar);
        contrastBar = rootView.findViewById(R.id.contrast_seekBar);
        modeGroup = rootView.findViewById(R.id.radioGroup);
        brightnessRadio = rootView.findViewById(R.id.bright_RadioButton);
        saturationRadio = rootView.findViewById(R.id.satutation_RadioButton);
        contrastRadio = rootView.findViewById(R.id.contrast_RadioButton);
        adjustView = rootView.findViewById(R.id.adjustView);
        // Listeners are wired last because they use the bars, radio buttons and preview view found
        // above.
        initListeners();
    }

    public void show() {
        if (!visible) {
            container.addView(rootView);
            visible = true;
        }
        if (listener != null) {
            listener.show();
        }
        //reset
        brightnessRadio.setChecked(true);
        // 127 is the value every slider returns to on each show, and checking the brightness radio
        // makes its slider the visible one.
        brightnessBar.setProgress(127);
        saturationBar.setProgress(127);
        contrastBar.setProgress(127);
        // setProgress does not call the change listener when the progress is already 127, so the
        // values are read back from the bars to keep the preview in step with them.
        adjustView.setBrightness_value(brightnessBar.getProgress());
        adjustView.setSaturation_value(saturationBar.getProgress());
        adjustView.setContrast_value(contrastBar.getProgress());

    }

    @Override
    public void hide() {
        if (visible) {
            container.removeView(rootView);
            visible = false;
        }
        if (listener != null) {
            // Filters are cleared on every hide, even when the panel was not showing.
            listener.clearFilters();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        adjustView.setBitmap(bitmap);
    }

    public void setListener(FilterView listener) {
        this.listener = listener;
    }

    private void initListeners() {
        // Returning true consumes every touch on this area, so it does not reach the views
        // underneath the panel.
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                adjustView.setBrightness_value(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                adjustView.setSaturation_value( progress);
            }
        });

        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                adjustView.setContrast_value( progress);
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Restyles every child: the checked button becomes bold at size 18, and the others
                // become normal at size 16. The cast requires every child of the group to be a
                // RadioButton.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId) {
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        radioButton.setTextSize(18);
                    } else {
                        radioButton.setTextSize(16);
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // Only the checked mode's slider stays visible. The others become GONE and take no
                // layout space, but their last values stay in the preview view.
                switch (checkedId) {
                    case R.id.satutation_RadioButton:
                        brightnessBar.setVisibility(View.GONE);
                        saturationBar.setVisibility(View.VISIBLE);
                        contrastBar.setVisibility(View.GONE);
                        break;
                    case R.id.bright_RadioButton:
                        brightnessBar.setVisibility(View.VISIBLE);
                        saturationBar.setVisibility(View.GONE);
                        contrastBar.setVisibility(View.GONE);
                        break;
                    case R.id.contrast_RadioButton:
                        brightnessBar.setVisibility(View.GONE);
                        saturationBar.setVisibility(View.GONE);
                        contrastBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_panel_cancel:

                // listener has no null check here, so setListener must have been called first.
                // hide clears the filters a second time.
                listener.clearFilters();
                hide();
                break;
            case R.id.button_panel_confirm:
                //统计强化点击次数
                MobclickAgent.onEvent(context, "event_strengthen");

                // The listener is shown, then updated with an ARGB_8888 copy of the adjusted
                // bitmap, then given a filter that holds the same three values.
                listener.show();
                listener.update(adjustView.copyToArgb8888(bitmap));
                //添加滤镜
                listener.addFilter(new ColorAdjustFilter(adjustView.getBrightness_value(),adjustView.getSaturation_value(),adjustView.getContrast_value()));
                hide();
                break;
        }
    }
}
