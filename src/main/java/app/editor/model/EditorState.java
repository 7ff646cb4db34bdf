package app.editor.model;

import android.app.Activity;
import android.graphics.Bitmap;

import app.editor.core.FilterPipeline;

import com.xinlan.imageeditlibrary.dragon.MixView;
import com.melladex.imageeditor.views.FreedomView;

/**
 * Holds the activity, views, bitmap, pipeline and image path shared across the editor. Every field
 * starts null. Setters store the given reference as is, so callers share the same objects.
 */
public class EditorState {
    public Activity activity;
    public FreedomView freedomView;
    public MixView mixView;
    public Bitmap bitmap;
    public FilterPipeline pipeline;
    public String imagePath;


    public Bitmap getBitmap() {
        return bitmap;
    }

    public FreedomView getFreedomView() {
        return freedomView;
    }

    public FilterPipeline getPipeline() {
        return pipeline;
    }

    public String getImagePath() {
        return imagePath;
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

    public void setPipeline(FilterPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMixView(MixView mixView) {
        this.mixView = mixView;
    }
}
