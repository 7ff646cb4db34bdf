/*
 * Fetches a template's background image and per-slot mask images to local files, decodes them, and
 * hands the filled TemplatePuzzleBean to a listener. start reports onStart on the caller's thread,
 * then moves to a background executor. There it checks that the template's folder stays inside the
 * template root, reuses or downloads the background, fetches missing masks one at a time with the
 * blocking downloader, and decodes all bitmaps in finishLoading. Each outcome posts one onLoaded,
 * success or failure, to the main thread through handler; cancel drops posts still queued.
 */
package app.template.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.bean.TemplatePuzzleBean;
import com.melladex.puzzle.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.tasks.TaskExecutors;

public class TemplateLoader {

    public final TemplateDetailBean detail;
    public ImageDownloader downloader;
    /**
     * Root folder; each template gets a subfolder named after its title.
     */
    public String templateDir;
    public LoadCallback listener;
    /**
     * Bound to the main looper; every listener callback except onStart is posted through it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public TemplatePuzzleBean puzzleBean;
    public TemplateLoader(TemplateDetailBean detail) {
        this.detail = detail;
        puzzleBean = new TemplatePuzzleBean(detail);
        downloader = new ImageDownloader();
        templateDir = FileUtils.getTemplatePath(BaseApplication.appContext);
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String title = detail.getTitle();
                // The title comes from template data and may contain "../" segments, hence the
                // containment check below.
                final String dir = templateDir + "/" + title;
                if (!isInsideTemplateDir(dir)) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(false, puzzleBean);
                            }
                        }
                    });
                    return;
                }
                // mkdir creates only this last level; if it fails, the downloader's mkdirs creates
                // the folder when it writes.
                new File(dir).mkdir();
                final String imagePath = dir + "/" + "imagePath.png";
                // Any existing file is reused as is, without downloading again. Downloads go to a
                // ".part" file first and take the final name only once complete.
                boolean isExists = new File(imagePath).exists();
                if (isExists) {
                    prepareResources(dir, imagePath);
                } else {
                    downloadImage(dir, imagePath);
                }
            }
        });
    }

    /**
     * Downloads the background synchronously to imagePath + ".part" on the current background
     * thread. On success the part file is renamed to its final name and loading continues into
     * prepareResources on the same thread. An interrupted download leaves only the .part file,
     * which start never reuses.
     */
    public final void downloadImage(final String dir, final String imagePath) {
        String imageUrl = detail.getImagePath();
        downloader.downloadFile(imageUrl, imagePath + ".part", new ImageDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                new File(path).renameTo(new File(imagePath));
                puzzleBean.setImageLocalPath(imagePath);
                prepareResources(dir, imagePath);
            }

            @Override
            public void fail(Exception e) {
                e.printStackTrace();
                // The download runs on the background thread; the listener touches views, so it is
                // called on the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoaded(false, puzzleBean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the background path, then gives each slot that has a mask URL a local mask file in
     * the template folder, reusing files already present. Because downloadFile blocks, success[0]
     * is already set when it is checked after each call, so the first failed mask stops the loop.
     * The one-element array lets the anonymous callback change the flag.
     */
    public final void prepareResources(String dir, String imagePath) {
        puzzleBean.setImageLocalPath(imagePath);
        List<ImageInfo> imageInfoList = puzzleBean.getImageInfos();
        final boolean[] success = {true};
        for (int i = 0; i < imageInfoList.size(); i++) {
            final ImageInfo info = imageInfoList.get(i);
            String url = info.getMaskNetPath();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String[] urlParts = url.split("/");
            String fileName = null;
            if (urlParts != null || urlParts.length > 0) {
                fileName = urlParts[urlParts.length - 1];
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = url;
            }
            final String fileLocalPath = dir + "/" + fileName;
            boolean exists = new File(fileLocalPath).exists();
            if (exists) {
                info.setMaskLocalPath(fileLocalPath);
            } else {
                downloader.downloadFile(url, fileLocalPath + ".part", new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        new File(path).renameTo(new File(fileLocalPath));
                        info.setMaskLocalPath(fileLocalPath);
                    }

                    @Override
                    public void fail(Exception e) {
                        e.printStackTrace();
                        success[0] = false;
                    }
                });
                if (!success[0]) {
                    break;
                }
            }
        }
        // success[0] is false here, so onLoaded reports failure.
        if (!success[0]) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded(success[0], puzzleBean);
                    }
                }
            });
            // A failed mask ends the load here; it is reported once, as a failure.
            return;
        }
        finishLoading(puzzleBean);
    }

    /**
     * Runs on the background thread: decodes the background and every slot's mask and sticker
     * bitmaps, then publishes the bean and posts a successful onLoaded.
     */
    public final void finishLoading(TemplatePuzzleBean puzzleBean) {
        puzzleBean.updateImageLocalBitmap();
        List<ImageInfo> imageInfoList = puzzleBean.getImageInfos();
        if(imageInfoList != null){
            for(ImageInfo imageInfo : imageInfoList){
                imageInfo.updateMaskBitmap();
                imageInfo.updateStickerBitmap();
            }
        }
        // prepareResources passes the field's own bean, so this re-stores the same object.
        this.puzzleBean = puzzleBean;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(true, TemplateLoader.this.puzzleBean);
                }
            }
        });
    }

    /**
     * Removes only queued main-thread posts; a load already running keeps going, and anything it
     * posts afterwards is still delivered.
     */
    public void cancel(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Compares canonical paths, which resolve "..", so "root/../x" fails while "root/title"
     * passes. The trailing separator keeps "root2/x" from matching "root". An I/O error counts as
     * outside.
     */
    private boolean isInsideTemplateDir(String dir) {
        try {
            String base = new File(templateDir + "/").getCanonicalPath();
            String target = new File(dir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the shared background executor from TaskExecutors.
     */
    public final void runInBackground(Runnable runnable) {
        TaskExecutors.getBackgroundExecutor().execute(runnable);
    }

    public final void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public interface LoadCallback {
        void onStart();

        void onLoaded(boolean success, TemplatePuzzleBean puzzleBean);
    }

}
