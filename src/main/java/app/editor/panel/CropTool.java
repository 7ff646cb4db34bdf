/*
 * Offers a row of aspect ratios plus cancel and save buttons for cropping the image in a
 * CropImageView. Picking a ratio forwards its scale to the CropListener, which is also the
 * FilterView that receives the cropped image. Save first checks the source size. A CropTask then
 * builds a CropFilter from the crop view's rectangle, size and matrix, and runs it on a copy of
 * source. Back on the main thread it closes the panel, updates the listener and records the
 * filter. setCropTarget and setListener must be called before save is pressed.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.core.CropFilter;
import app.editor.core.FilterView;
import app.filter.ui.MaterialAdapter;
import app.editor.model.RatioItem;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;
import com.melladex.puzzle.R;

import java.util.ArrayList;
import java.util.List;

public class CropTool implements EditPanel,View.OnClickListener {

    public ViewGroup parent;
    public View root;
    public LayoutInflater inflater;
    public ImageView closeButton,cropButton;

    public boolean visible;
    public Context context;

    public RecyclerView ratioList;
    public MaterialAdapter ratioAdapter;

    /**
     * Takes the ratio callback and also receives the crop result and filter; show and hide call it
     * too when it is set.
     */
    public CropListener listener;

    public CropImageView cropView;
    public Bitmap source;

    public final class CropTask extends AsyncTask<Bitmap,Void,Bitmap> {

        /**
         * Kept on the task so onPostExecute can hand the same filter to addFilter after process
         * has run.
         */
        public CropFilter operation;

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            // The rectangle, size and matrix are read when the task runs, not when it is created.
            RectF cropRect = getCropView().getCropRect();
            int viewWidth = getCropView().getWidth();
            int viewHeight = getCropView().getHeight();
            Matrix imageMatrix = getCropView().getMatrix();

            operation = new CropFilter(cropRect, viewWidth, viewHeight, imageMatrix);
            // CropFilter recycles its input, and params[0] is still on screen until update()
            // replaces it, so the filter gets a copy.
            return operation.process(params[0].copy(params[0].getConfig(), false));
        }

        @Override
        public void onPostExecute(Bitmap cropEdImg) {
            super.onPostExecute(cropEdImg);
            // hide runs first and calls clearFilters, so the crop filter added below survives.
            // A null result still closes the panel, with no update.
            hide();

            if(cropEdImg == null) return;
            getListener().update(cropEdImg);

            getListener().addFilter(operation);
        }
    }

    public CropTool(Context context,ViewGroup parent){
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.crop_tool, parent, false);
        closeButton = root.findViewById(R.id.img_fragment_crop_cancel);
        cropButton = root.findViewById(R.id.img_fragment_crop_save);
        ratioList = root.findViewById(R.id.ratio_list);

        closeButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);

        List<RatioItem> ratioData = new ArrayList<RatioItem>();
        // Free cropping uses scale -1 and starts checked. Every other entry stores first over
        // second, e.g. "16:9" gives 16/9f, about 1.78, and "1:2" gives 0.5.
        RatioItem freeRatio=new RatioItem("自由",-1);
        freeRatio.setChecked(true);
        ratioData.add(freeRatio);
        ratioData.add(new RatioItem("1:1",1));
        ratioData.add(new RatioItem("1:2",1/2f));
        ratioData.add(new RatioItem("1:3",1/3f));
        ratioData.add(new RatioItem("2:1",2));
        ratioData.add(new RatioItem("2:3",2/3f));
        ratioData.add(new RatioItem("3:1",3));
        ratioData.add(new RatioItem("3:2",3/2f));
        ratioData.add(new RatioItem("3:4",3/4f));
        ratioData.add(new RatioItem("4:3",4/3f));
        ratioData.add(new RatioItem("5:3",5/3f));
        ratioData.add(new RatioItem("5:4",5/4f));
        ratioData.add(new RatioItem("16:9",16/9f));

        ratioAdapter = new MaterialAdapter(this.context, ratioData);
        ratioList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        ratioAdapter.setListener(new MaterialAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RatioItem item) {
                // The scale is passed on unchanged, including -1 for free cropping.
                getListener().onRatioSelected(item.getScale());
            }
        });
        ratioList.setAdapter(ratioAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_fragment_crop_cancel:
                hide();
                break;
            case R.id.img_fragment_crop_save:
                MobclickAgent.onEvent(context, "event_clip");
                //裁剪
                int srcW = source.getWidth();
                int srcH = source.getHeight();
                // Either side under 20 px blocks the crop: a 19x500 source shows the toast and no
                // task starts.
                if(srcW < 20 || srcH < 20){
                    Toast.makeText(this.context,"当前图片尺寸过小，不建议裁剪",Toast.LENGTH_SHORT).show();
                    break;
                }
                // A new task is made on each press, since an AsyncTask can be executed only once.
                CropTask task = new CropTask();
                task.execute(source);
                break;
        }
    }

    public void show() {
        if(!visible){
            parent.addView(root);
            visible = true;
        }

        if(listener != null){
            listener.show();
        }
    }

    @Override
    public void hide(){
        if(visible){
            parent.removeView(root);
            visible = false;
        }

        // This runs on every hide, even when the panel was already hidden.
        if(listener != null){
            listener.clearFilters();
        }
    }

    public void setCropTarget(CropImageView cropView,Bitmap source){
        this.cropView = cropView;
        this.source = source;
    }

    private CropImageView getCropView(){
        return cropView;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    private CropListener getListener(){
        return listener;
    }

    /**
     * Extends FilterView so one object both takes ratio changes and receives the result; update is
     * redeclared with the same signature.
     */
    public interface CropListener extends FilterView{
        void onRatioSelected(float ratio);
        @Override
        void update(Bitmap mainBitmap);
    }

}
