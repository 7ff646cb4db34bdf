/*
 * Runs a skin smoothing and whitening panel on top of a FilterView. Releasing either seek bar
 * reads both levels and, unless both are zero, starts a BeautyTask. The task processes a copy of
 * source in the background and hands the result to the editor, and each new release cancels a task
 * still running. Save adds a BeautyFilter carrying the last applied levels, and cancel puts source
 * back on the editor. Both then call hide, which resets the levels, bars and result. setSource and
 * setEditor must be called before the bars are used, since applyBeauty reads both.
 */
package app.editor.panel;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.editor.core.BeautyFilter;
import app.editor.core.FilterView;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.BaseActivity;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.melladex.puzzle.R;

public class BeautyTool implements EditPanel,View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    public FilterView editor;
    public Context context;
    public ViewGroup parent;
    public View root;
    public LayoutInflater inflater;
    public SeekBar smoothSeek,whiteSeek;

    public boolean visible;

    public ImageView cancelButton,saveButton;

    /**
     * The unprocessed image; every task starts from a fresh copy of it, so levels never stack
     * across runs.
     */
    public Bitmap source;
    /**
     * Latest processed bitmap shown in the editor, kept so the next result can recycle it.
     */
    public Bitmap result;
    public BeautyTask smoothTask;
    /**
     * Levels read from the bars at the last applyBeauty; save builds its filter from these fields,
     * not from the bars.
     */
    public int smoothLevel,whiteLevel;

    public BeautyTool(Context context,ViewGroup parent){
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.beauty_tool, this.parent, false);
        cancelButton = root.findViewById(R.id.img_fragment_beauty_cancel);
        saveButton = root.findViewById(R.id.img_fragment_beauty_save);
        smoothSeek = root.findViewById(R.id.sb_skinlevel);
        whiteSeek = root.findViewById(R.id.sb_whitelevel);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        smoothSeek.setOnSeekBarChangeListener(this);
        whiteSeek.setOnSeekBarChangeListener(this);
    }

    @Override
    public void hide(){
        if(visible){
            parent.removeView(root);
            visible = false;
        }

        if(editor != null){
            editor.clearFilters();
        }

        // A cancelled AsyncTask does not reach onPostExecute, so a task still running cannot push
        // an image after the panel closes.
        if(smoothTask != null && !smoothTask.isCancelled()){
            smoothTask.cancel(true);
        }

        this.smoothLevel = 0;
        this.whiteLevel = 0;
        // Resetting the bars here starts no task, because only onStopTrackingTouch calls
        // applyBeauty; result is dropped below, not recycled.
        smoothSeek.setProgress(0);
        whiteSeek.setProgress(0);

        this.result = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_fragment_beauty_cancel:
                //取消
                editor.update(source);
                hide();
                break;
            case R.id.img_fragment_beauty_save:
                //完成
                MobclickAgent.onEvent(context, "event_beauty");
                this.editor.addFilter(new BeautyFilter(smoothLevel, whiteLevel));
                hide();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Work starts only when the finger lifts, so dragging does not queue a task for every
        // progress step.
        applyBeauty();
    }

    public void applyBeauty(){
        smoothLevel = smoothSeek.getProgress();
        whiteLevel = whiteSeek.getProgress();
        // Both at zero means no effect, so the original is shown directly and no background work
        // runs.
        if(smoothLevel == 0 && whiteLevel == 0){
            editor.update(source);
            return;
        }
        // Only the newest pair of levels matters, so an earlier task is cancelled before the new
        // one starts.
        if(smoothTask != null && !smoothTask.isCancelled()){
            smoothTask.cancel(true);
        }

        smoothTask = new BeautyTask(smoothLevel,whiteLevel);
        // The argument is not read by doInBackground.
        smoothTask.execute(0);
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setEditor(FilterView editor) {
        this.editor = editor;
    }

    public void show() {
        if(!visible){
            parent.addView(root);
            visible = true;
        }

        if(editor != null){
            editor.show();
        }
    }

    public final class BeautyTask extends AsyncTask<Integer,Void,Bitmap>{

        /**
         * Levels are captured at creation as floats, e.g. progress 40 becomes 40.0f, so moving the
         * bars later does not change a running task.
         */
        public float smoothLevel,whiteLevel;
        public Dialog progressDialog;

        public BeautyTask(float smoothLevel,float whiteLevel){
            this.smoothLevel = smoothLevel;
            this.whiteLevel = whiteLevel;
        }

        @Override
        public Bitmap doInBackground(Integer... x) {
            // copy gives a mutable ARGB_8888 bitmap, which the two in-place PhotoProcessing calls
            // write into, smoothing first and then whitening.
            Bitmap ret = source.copy(Bitmap.Config.ARGB_8888,true);
            PhotoProcessing.handleSmooth(ret,smoothLevel);
            PhotoProcessing.handleWhiteSkin(ret,whiteLevel);

            return ret;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = BaseActivity.getLoadingDialog(getContext(),R.string.calculatingEditImage,false);

            progressDialog.show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The dialog is dismissed before the null check, so it also closes when no bitmap
            // comes back.
            progressDialog.dismiss();

            if(bitmap == null) return;
            // The editor gets the new bitmap before the previous result is recycled.
            getEditor().update(bitmap);

            //release the previous result
            if(getResult() != null) getResult().recycle();

            setResult(bitmap);
        }

        @Override
        @TargetApi(11)
        public void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            progressDialog.dismiss();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    private Context getContext(){
        return context;
    }

    private FilterView getEditor(){
        return editor;
    }

    private Bitmap getResult() {
        return result;
    }

    private Bitmap setResult(Bitmap result) {
        this.result = result;
        return this.result;
    }
}
