/*
 * Lets the user mirror the image horizontally or vertically, previews each tap through the
 * FilterView listener, and records the net result as a filter on confirm. Each tap starts a
 * FlipTask that draws the current flipped bitmap through a mirror matrix into a new bitmap, counts
 * the tap, and stores the result back in flippedBitmap. The next task then flips that stored
 * result again. Confirm turns the tap counts into booleans by parity, reset returns to the
 * original, and cancel restores the original. setOriginalBitmap and setListener must be called
 * before any button is tapped.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melladex.puzzle.R;
import com.umeng.analytics.MobclickAgent;

import app.editor.core.FilterView;
import app.editor.core.FlipFilter;

public class FlipPanel implements EditPanel, View.OnClickListener {

    private Context context;
    private FilterView listener;
    /**
     * This panel never recycles the original. flippedBitmap starts equal to it and then holds the
     * newest task output.
     */
    private Bitmap originalBitmap;
    private Bitmap flippedBitmap;
    /**
     * Taps per axis, of which only the parity counts. For example, three horizontal taps give 3 %
     * 2 = 1, so confirm records a horizontal flip. The counters are incremented inside the
     * background task.
     */
    private int horizontalFlips = 0;
    private int verticalFlips = 0;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;
    private boolean visible;

    private RelativeLayout titleBar;
    private ImageView cancelButton, applyButton;
    private TextView horizontalLabel, verticalLabel, titleLabel;
    private LinearLayout horizontalOption, verticalOption, resetOption;
    private ImageView horizontalIcon, verticalIcon, resetIcon;

    public FlipPanel(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        initState();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.panel_flip, container, false);
        titleBar = rootView.findViewById(R.id.flip_touch_area);
        cancelButton = rootView.findViewById(R.id.flip_cancel);
        applyButton = rootView.findViewById(R.id.flip_confirm);
        horizontalLabel = rootView.findViewById(R.id.label_horizontal);
        verticalLabel = rootView.findViewById(R.id.label_vertical);
        titleLabel = rootView.findViewById(R.id.label_title);
        resetOption = rootView.findViewById(R.id.flip_reset);
        resetIcon = rootView.findViewById(R.id.flip_reset_image);
        horizontalOption = rootView.findViewById(R.id.flip_horizontal);
        horizontalIcon = rootView.findViewById(R.id.flip_horizontal_image);
        verticalOption = rootView.findViewById(R.id.flip_vertical);
        verticalIcon = rootView.findViewById(R.id.flip_vertical_image);

        // swallow touches so they don't pass through the panel
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        resetOption.setOnClickListener(this);
        horizontalOption.setOnClickListener(this);
        verticalOption.setOnClickListener(this);

    }

    private void initState() {

    }

    /**
     * Switches a label based on the state it had before the tap. A selected label goes back to
     * size 16, normal weight, the first colour and unselected. An unselected label becomes size
     * 18, bold, the second colour and selected. Passing true always gives the plain style, which
     * is how reset uses it.
     */
    private void styleLabel(TextView label, boolean wasSelected) {
        if (wasSelected) {
            label.setTextSize(16);
            label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            label.setTextColor(Color.parseColor("#333333"));
            label.setSelected(false);
        } else {
            label.setTextSize(18);
            label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            label.setTextColor(Color.parseColor("#FFBE00"));
            label.setSelected(true);
        }
    }

    public void show() {
        if (!visible) {
            container.addView(rootView);
            visible = true;
        }
        if (listener != null) {
            listener.show();
        }
    }

    @Override
    public void hide() {
        if (visible) {
            container.removeView(rootView);
            visible = false;
        }
        if (listener != null) {
            listener.clearFilters();
        }
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        flippedBitmap = bitmap;
    }

    public void setListener(FilterView listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flip_cancel:
                // Frees the latest flip output unless it is the original, then shows the original
                // again.
                if (flippedBitmap != null && flippedBitmap != originalBitmap && !flippedBitmap.isRecycled()) {
                    flippedBitmap.recycle();
                }
                listener.update(originalBitmap);
                hide();
                break;
            case R.id.flip_confirm:

                //统计镜像点击次数
                MobclickAgent.onEvent(context, "event_mirror");

                // The counts become booleans by parity. Two vertical taps give 2 % 2 = 0, so no
                // vertical flip is recorded.
                listener.addFilter(new FlipFilter(horizontalFlips % 2 != 0, verticalFlips % 2 != 0));
                hide();
                break;
            case R.id.flip_horizontal:
                // The label and the icon both toggle on each tap, based on their own previous
                // state, not on the task's result.
                styleLabel(horizontalLabel, horizontalLabel.isSelected());
                new FlipTask().execute(true);
                horizontalIcon.setSelected(!horizontalIcon.isSelected());
                break;
            case R.id.flip_vertical:
                styleLabel(verticalLabel, verticalLabel.isSelected());
                new FlipTask().execute(false);
                verticalIcon.setSelected(!verticalIcon.isSelected());
                break;
            case R.id.flip_reset:
                // Zeroing both counters makes confirm record no flip until the next tap, and the
                // next tap flips the original again.
                horizontalFlips = 0;
                verticalFlips = 0;
                flippedBitmap = originalBitmap;
                styleLabel(horizontalLabel, true);
                styleLabel(verticalLabel, true);
                // The preview shows the original, and the icons are cleared to match the zeroed
                // counters.
                listener.update(originalBitmap);
                horizontalIcon.setSelected(false);
                verticalIcon.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Performs one mirror step. A true argument flips horizontally, and false flips vertically.
     */
    public class FlipTask extends AsyncTask<Boolean, Void, Bitmap> {

        private Matrix matrix;
        private final Paint paint;
        private Bitmap source;

        /**
         * Anti-aliasing and bitmap filtering smooth the pixels when the matrix draws the source.
         */
        public FlipTask() {
            matrix = new Matrix();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        @Override
        protected Bitmap doInBackground(Boolean... flags) {

            // Tasks run one at a time, and each flips the result of the one before it, which is
            // stored below before the next task starts.
            source = flippedBitmap;
            // The output has the source's width, height and config, because a mirror keeps the
            // dimensions and nothing is cropped.
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(bitmap);

            matrix.reset();
            if (flags[0]) {
                horizontalFlips++;
                // Scaling x by -1 sends x to -x, and translating by the width brings it back into
                // range. With width 100, a pixel at x = 10 lands at x = 90.
                matrix.setScale(-1, 1);
                matrix.postTranslate(source.getWidth(), 0);
            } else {
                verticalFlips++;
                // Same idea on the y axis: with height 200, a pixel at y = 30 lands at y = 170.
                matrix.setScale(1, -1);
                matrix.postTranslate(0, source.getHeight());
            }

            canvas.drawBitmap(source, matrix, paint);
            canvas.save();

            // The result is stored for the next task to flip. Cancel and reset also read this
            // field.
            flippedBitmap = bitmap;
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap this task flipped is freed before the result replaces it, unless it is the
            // original.
            if (source != null && !source.isRecycled() && source != originalBitmap) {
                source.recycle();
            }
            // listener has no null check, so it must be set before any flip task finishes.
            listener.update(bitmap);
        }
    }
}
