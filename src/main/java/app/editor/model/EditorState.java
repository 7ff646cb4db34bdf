package app.editor.model;

import android.app.Activity;
import android.graphics.Bitmap;

import app.editor.core.FilterPipeline;

import com.xinlan.imageeditlibrary.dragon.MixView;
import com.melladex.imageeditor.views.FreedomView;

/**
 * Holds the activity, views, bitmap, pipeline and text shared across the editor. Every field
 * starts null. Setters store the given reference as is, so callers share the same objects.
 */
public class EditorState {
    public Activity activity;
    public FreedomView freedomView;
    public MixView mixView;
    public Bitmap bitmap;
    public FilterPipeline mode;
    public String text;


    public Bitmap getBitmap() {
        return bitmap;
    }

    public FreedomView getFreedomView() {
        return freedomView;
    }

    public FilterPipeline getMode() {
        return mode;
    }

    public String getText() {
        return text;
    }

    public MixView getMixView() {
        return mixView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setFreedomView(FreedomView freedomView) {
        this.freedomView = freedomView;
    }

    public void setMode(FilterPipeline mode) {
        this.mode = mode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMixView(MixView mixView) {
        this.mixView = mixView;
    }
}
