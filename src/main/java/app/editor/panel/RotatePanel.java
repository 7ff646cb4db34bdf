/*
 * Lets the user choose a rotation angle with a seek bar, a fine scale dial or three preset tabs,
 * previews it through the listener, and on confirm rotates sourceBitmap in the background. The
 * seek bar holds a coarse angle offset by 180, and the dial adds a separate offset. Both paths
 * update angleLabel and call setAngle. Confirm records a RotateAction with the summed angle before
 * RotateTask delivers the rotated bitmap through update. setListener must run before any angle
 * change, because the dial handler calls the listener unchecked and the seek listener is attached
 * only there.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;
import com.melladex.colorpicker.views.ScaleView;
import com.melladex.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.core.FilterView;
import app.editor.core.RotateAction;

public class RotatePanel implements EditPanel, View.OnClickListener {
    public LayoutInflater inflater;
    public Context context;
    public ViewGroup parent;
    public View rootView;
    public boolean attached;

    public ImageView cancelButton, confirmButton;
    public SeekBar angleSeekBar;
    public TextView resetTab;
    public TextView rotate270Tab;
    public TextView rotate180Tab;
    public TextView rotate90Tab;
    public TextView angleLabel;
    public ScaleView angleScaleView;
    /**
     * Holds the four preset tabs; selectTab highlights the one passed in, or none for null.
     */
    public List<TextView> tabViews;
    /**
     * rotationAngle is progress minus 180, so progress 180 means 0°. scaleAngle is the scale view
     * offset, added to it on confirm without changing either.
     */
    public int rotationAngle;
    public int scaleAngle;


    public RotateListener listener;
    public RotateImageView rotateView;
    public Bitmap sourceBitmap;

    /**
     * From the seek bar, setAngle receives a negative value when progress is below 180, whereas
     * the dial handler adds 360 to a negative sum first.
     */
    public interface RotateListener extends FilterView {
        @Override
        void update(Bitmap bitmap);

        void setAngle(int angle);
    }

    public RotatePanel(Context context, ViewGroup parent) {
        tabViews = new ArrayList<>();
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.rotate_panel, this.parent, false);

        cancelButton = rootView.findViewById(R.id.rotateCancelButton);
        confirmButton = rootView.findViewById(R.id.rotateConfirmButton);
        angleSeekBar = rootView.findViewById(R.id.rotateAngle);
        resetTab = rootView.findViewById(R.id.reset);
        rotate270Tab = rootView.findViewById(R.id.rotate_270);
        rotate180Tab = rootView.findViewById(R.id.rotate_180);
        rotate90Tab = rootView.findViewById(R.id.rotate_90);
        angleLabel = rootView.findViewById(R.id.rotateText);
        angleScaleView = rootView.findViewById(R.id.scalePointer);

        tabViews.add(resetTab);
        tabViews.add(rotate270Tab);
        tabViews.add(rotate180Tab);
        tabViews.add(rotate90Tab);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetTab.setOnClickListener(this);
        rotate270Tab.setOnClickListener(this);
        rotate180Tab.setOnClickListener(this);
        rotate90Tab.setOnClickListener(this);

        // For example, rotationAngle -90 plus a dial angle of 30 gives -60, which is shown and
        // sent as 300; any manual dial change clears the tab highlight.
        angleScaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(int angle) {
                scaleAngle = angle;
                int finalAngle = angle + rotationAngle;
                if (finalAngle < 0) finalAngle += 360;
                angleLabel.setText(finalAngle + "°");
                listener.setAngle(finalAngle);
                selectTab(null);
            }
        });
    }

    /**
     * The chosen tab becomes bold at 18 sp and every other tab goes back to normal at 16 sp.
     */
    public void selectTab(TextView tab) {
        for (TextView view : tabViews) {

            if (view == tab) {
                view.setTextSize(18f);
                view.setSelected(true);
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                view.setTextSize(16f);
                view.setSelected(false);
                view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * If progress changes, setProgress(180) fires the seek listener with user false, which sets
     * rotationAngle to 0 and updates the preview; the dial offset is cleared separately.
     */
    public void resetAngle() {
        angleSeekBar.setProgress(180);
        scaleAngle = 0;
        angleScaleView.reset();
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;

        // Set before the listener is attached, so this initial 180 does not reach it.
        angleSeekBar.setProgress(180);
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean user) {
                // Dragging the bar discards any dial offset, while programmatic changes from the
                // tabs keep whatever scaleAngle holds.
                if (user) {
                    scaleAngle = 0;
                    angleScaleView.reset();
                }
                // For example, progress 90 gives -90, which is labelled 270° while setAngle
                // receives -90.
                rotationAngle = i - 180;
                if (rotationAngle < 0) {
                    angleLabel.setText((rotationAngle + 360) + "°");
                } else {
                    angleLabel.setText(rotationAngle + "°");
                }
                listener.setAngle(rotationAngle);
                selectTab(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setImage(RotateImageView rotateImageView, Bitmap src) {
        this.rotateView = rotateImageView;
        // RotateTask rotates this bitmap on confirm, so it must be set before then.
        this.sourceBitmap = src;
    }

    public void show() {
        if (!attached) {
            parent.addView(rootView);
            attached = true;
        }

        if (listener != null)
            listener.show();
    }

    @Override
    public void hide() {
        if (attached) {
            parent.removeView(rootView);
            attached = false;
        }

        if (listener != null)
            listener.clearFilters();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rotateCancelButton:
                hide();
                // resetAngle runs after hide, so the seek listener's setAngle(0) comes after
                // clearFilters.
                resetAngle();
                break;
            case R.id.rotateConfirmButton:
                MobclickAgent.onEvent(context, "event_rotate");

                // Confirm adds the fine offset. A total of 0 dismisses without adding a
                // filter.
                int totalAngle = rotationAngle + scaleAngle;

                if (totalAngle == 0) {
                    hide();
                    return;
                }

                // The filter is recorded before the task starts; the rotated bitmap reaches update
                // later.
                RotateAction action = new RotateAction(totalAngle);
                listener.addFilter(action);

                new RotateTask(totalAngle).execute(sourceBitmap);
                break;
            case R.id.reset:
                resetAngle();
                selectTab(resetTab);
                break;
            case R.id.rotate_270:
                resetAngle();
                scaleAngle = 0;
                int angle = 270;
                // Progress 270 becomes a rotationAngle of 90 through the seek listener.
                angleSeekBar.setProgress(angle);
                selectTab(rotate270Tab);
                break;
            case R.id.rotate_180:
                resetAngle();
                rotationAngle = 180;
                // rotationAngle 180 gives progress 360, and the listener then derives 180 again.
                angle = rotationAngle + 180;
                angleSeekBar.setProgress(angle);
                selectTab(rotate180Tab);
                break;
            case R.id.rotate_90:
                resetAngle();
                rotationAngle = -90;
                // rotationAngle -90 gives progress 90, which is shown as 270°.
                angle = rotationAngle + 180;
                angleSeekBar.setProgress(angle);
                selectTab(rotate90Tab);
                break;
        }
    }


    public class RotateTask extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Fixed at construction, so later angle changes on the panel do not affect a task that is
         * already running.
         */
        public int angle;

        public RotateTask(int angle) {
            this.angle = angle;
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {
            Matrix matrix = new Matrix();
            // Rotates about the center by the angle recorded at confirm. createBitmap sizes the
            // result to the rotated bounds, and true enables filtering.
            matrix.setRotate(angle, sourceBitmap.getWidth() / 2F, sourceBitmap.getHeight() / 2F);

            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), matrix, true);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) return;

            listener.update(bitmap);
        }
    }
}
