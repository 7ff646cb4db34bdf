/*
 * Panel for adjusting one MixSticker: seek bars set its rotation in degrees and its scale in
 * percent, a button toggles flip, and a hint button opens editing. bindItem must run before any
 * control is used, since every handler reads stickerItem; it also registers the panel as
 * TransformListener so updateSliders keeps the bars matched to gestures. Image stickers go to
 * EditActivity through startActivityForResult and a BaseApplication cache entry, and
 * handleStickerResult takes the edited bitmap back; other sticker types go to onEditText.
 */
package app.editor.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseApplication;

import app.edit.tools.EditIds;
import app.sticker.core.MixSticker;
import app.sticker.ImageSticker;

public class StickerEditPanel implements View.OnClickListener, MixSticker.TransformListener {

    public Context context;
    public ViewGroup parent;
    public MixSticker stickerItem;
    public LayoutInflater inflater;
    public View rootView;

    public ImageView confirmButton;
    public SeekBar rotateBar;
    public SeekBar scaleBar;
    public RelativeLayout touchLayer;
    public ImageView flipButton;
    public ActionListener listener;
    public TextView titleText, subtitleText, hintText;

    /**
     * confirm fires when editing ends, just before detach; onUpdate fires after a change the panel
     * makes to the sticker; onEditText handles stickers whose type is not 0.
     */
    public interface ActionListener {
        public void confirm();

        public void onUpdate();

        public void onEditText(MixSticker item);
    }

    public StickerEditPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.panel_sticker2,
                parent, false);
        confirmButton = rootView.findViewById(R.id.confirm);
        titleText = rootView.findViewById(R.id.title_1);
        subtitleText = rootView.findViewById(R.id.title_2);
        hintText = rootView.findViewById(R.id.sticker_hint);
        rotateBar = rootView.findViewById(R.id.sticker_rotate);
        scaleBar = rootView.findViewById(R.id.sticker_scale);
        touchLayer = rootView.findViewById(R.id.sticker_overlay);
        flipButton = rootView.findViewById(R.id.sticker_flip);
        bindListeners();
    }

    @Override
    public void updateSliders(float scale, float rotation) {
        // Java's remainder keeps the sign, so rotation is folded into (0, 360]: -90 gives 270, and
        // 0 or 360 both give 360.
        rotation = rotation % 360;
        if (rotation <= 0) {
            rotation += 360;
        }
        // Scale is stored as a percent and truncated, so 1.234 becomes progress 123.
        scale *= 100;
        scaleBar.setProgress((int) scale);
        rotateBar.setProgress((int) rotation);
    }

    public boolean attached;

    public final void bindListeners() {
        confirmButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        // Consuming every touch keeps touches on the panel from reaching the canvas beneath.
        touchLayer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rotateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateSliders and bindItem arrive with fromUser false, so
                // this guard stops them from being written back into the sticker.
                if (fromUser) {
                    stickerItem.setRotation(progress);
                    if (listener != null) {
                        listener.onUpdate();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is a percent: 150 gives scale 1.5.
                    stickerItem.setScale(progress * 1f / 100);
                    if (listener != null) {
                        listener.onUpdate();
                    }
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void attach() {
        if (!attached) {
            parent.addView(rootView);
            attached = true;
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public void detach() {
        if (attached) {
            parent.removeView(rootView);
            attached = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_flip: {
                // Flips the sticker and keeps the button's selected state equal to the new flip
                // state.
                if (stickerItem.isFlipped()) {
                    stickerItem.setFlipped(false);
                    flipButton.setSelected(false);
                } else {
                    stickerItem.setFlipped(true);
                    flipButton.setSelected(true);
                }
                break;
            }
            case R.id.sticker_hint: {
                // type 0 is an image sticker
                if (stickerItem.getType() == 0) {
                    // 编辑
                    Intent intent = new Intent(context, EditActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("ids", EditIds.getIds());
                    ((Activity) context).startActivityForResult(intent, 6);
                    // Stores the sticker's bitmap under the key that handleStickerResult later
                    // takes from.
                    BaseApplication.putCache("sticker", ((ImageSticker) stickerItem).bitmap);
                } else {
                    listener.onEditText(stickerItem);
                }
                break;
            }
            case R.id.confirm:
                // Editing ends on the sticker before the listener is told and the panel leaves
                // parent.
                stickerItem.setEditing(false);
                if (listener != null) {
                    listener.confirm();
                }
                detach();
                break;
        }
    }

    public void handleStickerResult(int requestCode, int resultCode, @Nullable Intent data) {
        // request 6 is the sticker editor, -1 means RESULT_OK
        if (resultCode == -1 && requestCode == 6) {
            // takeCache reads the entry written by the hint click; a null result leaves the
            // sticker unchanged.
            Bitmap bitmap = (Bitmap) BaseApplication.takeCache("sticker");
            if (bitmap != null) {
                ((ImageSticker) stickerItem).resetImage(bitmap);
                // The bars go to 0 and 100 (scale 1.0); fromUser is false here, so the sticker's
                // transform is not set from them.
                rotateBar.setProgress(0);
                scaleBar.setProgress(100);
                listener.onUpdate();
            }
        }
    }

    public void bindItem(MixSticker item) {
        if (item.getType() == 0) {
            // Type 0 marks an image sticker, matching onClick's branch for the hint.
            hintText.setText("编辑贴图");
        } else {
            hintText.setText("编辑文字");
        }
        if (item.isFlipped()) {
            flipButton.setSelected(true);
        } else {
            flipButton.setSelected(false);
        }
        stickerItem = item;
        stickerItem.setTransformListener(this);
        // Folded into (0, 360] just as in updateSliders, so -90 shows as 270.
        float rotation = item.getRotation() % 360;
        if (rotation <= 0) {
            rotation += 360;
        }
        rotateBar.setProgress((int) rotation);
        scaleBar.setProgress((int) (item.getScale() * 100));
    }

    /**
     * The hint is hidden when the argument is true; a null Boolean throws NullPointerException on
     * unboxing.
     */
    public void setHintVisible(Boolean isImage) {
        if (isImage) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
    }
}
