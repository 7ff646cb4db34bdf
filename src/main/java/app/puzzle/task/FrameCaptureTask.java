/*
 * Captures the cached puzzle layout as a bitmap and writes it out as a PNG, then reports the saved
 * path. execute draws on the calling thread, SaveBitmapTask writes the file in the background, and
 * onPostExecute delivers the path.
 */
package app.puzzle.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.FrameLayout;

import app.image.BitmapUtils;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.utils.SavePathUtils;

public class FrameCaptureTask extends BaseTask {

    public FrameLayout puzzleLayout;

    public FrameCaptureTask() {
        puzzleLayout = (FrameLayout) BaseApplication.takeCache("puzzle_pattern");
    }

    @Override
    public void execute() {
        // The bitmap takes the layout's current size, so the layout must already be measured; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(puzzleLayout.getWidth(), puzzleLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        puzzleLayout.draw(canvas);
        new SaveBitmapTask().execute(bitmap);
    }

    @Override
    public void clear() {
        puzzleLayout = null;
    }

    @Override
    public boolean isValid() {
        return !(puzzleLayout == null);
    }

    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Bitmap... arg) {
            // On Android Q and later, saveToGallery writes the image and its return value is
            // reported. Earlier versions write into the puzzle directory under a name built from
            // the current millisecond time.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                return BitmapUtils.saveToGallery(BaseApplication.appContext, System.currentTimeMillis() + ".png", "", arg[0]);
            } else {
                String path = SavePathUtils.getPuzzlePath(BaseApplication.appContext) + "/" + System.currentTimeMillis() + ".png";
                BitmapUtils.saveBitmap(BaseApplication.appContext, path, arg[0], Bitmap.CompressFormat.PNG, 100, false, true);
                return path;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // With no callback registered, the saved result is dropped silently.
            if (callback == null) {
                return;
            }
            callback.onSuccess(result);
        }
    }

}
