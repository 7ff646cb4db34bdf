/*
 * Saves each cached nine-photo bitmap as a JPEG and logs a record for it, working on a background
 * thread and posting the outcome back through a Handler. The constructor takes the photos list
 * from the application cache. execute walks the list from last to first, saving and recording each
 * image. It then posts onSuccess once, or onFailure on the first exception.
 */
package app.puzzle.task;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.data.RecordRepository;
import app.image.BitmapUtils;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.NinePhotoBean;
import com.melladex.puzzle.bean.RecordBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class GalleryImageSaver extends BaseTask {

    public List<NinePhotoBean> photos;
    public Handler handler;

    public GalleryImageSaver() {
        // The handler binds to the constructing thread's Looper, so the task must be built on a
        // thread that has one, and that thread receives the callbacks.
        handler = new Handler(Looper.myLooper());
        photos=(List<NinePhotoBean>) BaseApplication.takeCache("ningPhotoBean");
    }

    @Override
    public void execute() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop stops at the first exception, so images already written stay saved
                    // and recorded while the rest are skipped; clear() during a run can end it the
                    // same way through the catch block.
                    for (int i = photos.size() - 1; i >= 0; i--) {
                        NinePhotoBean bean = photos.get(i);
                        String path;
                        // 判断Android物理API版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String fileName = System.currentTimeMillis() +".jpg";
                            path = BitmapUtils.saveToGallery(BaseApplication.appContext, fileName, "image/jpg", bean.mBitmap);
                        } else {
                            // Below Q the file is written directly into a subfolder of the public
                            // DCIM directory, which is created here if missing.
                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/jiuan/" + System.currentTimeMillis() + ".jpg";
                            File file = new File(path);
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            BitmapUtils.saveBitmap(BaseApplication.appContext, path, bean.mBitmap, Bitmap.CompressFormat.JPEG, 100, false, true);
                        }
                        saveRecord(path);
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                // The literal "success" is reported, not a path; this one report
                                // covers every image saved.
                                callback.onSuccess("success");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(e.getMessage());
                            }
                        }
                    });
                }
            }
        };

        // Each execute call creates a new single-thread executor.
        Executors.newSingleThreadExecutor().execute(task);
    }

    @Override
    public void clear() {
        photos = null;
    }

    @Override
    public boolean isValid() {
        return photos != null;
    }

    public final void saveRecord(String path) {
        RecordBean record = new RecordBean();
        record.setTime(System.currentTimeMillis());
        record.setPath(path);
        // Each saved image becomes a record holding the current time, its path and type 4.
        record.setType(4);
        RecordRepository.INSTANCE.saveRecord(record);
    }
}
