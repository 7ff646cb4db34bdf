/*
 * Stacks the beans' images top to bottom into one JPEG that is written strip by strip.
 * computeHeight fixes each bean's output size and the total height, which buildPuzzle passes to
 * JpegPuzzleLib.start. buildPuzzle then decodes, crops, scales and borders each image in list
 * order and writes it as the next strip. start runs this on a new thread. The finished file is
 * copied into MediaStore on Android Q and later, or announced to the media scanner below Q. The
 * callback gets the resulting string, or the exception, on the main thread.
 */
package app.puzzle;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.image.BitmapUtils;
import app.image.IoUtils;

import com.jiuan.jpeglib.JpegPuzzleLib;
import com.melladex.puzzle.bean.PuzzleBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HorizontalPuzzleTask extends BasePuzzleTask {

    public HorizontalPuzzleTask(Context context, List<PuzzleBean> beans, int width) {
        super(context, beans, width);
    }

    /**
     * Runs the whole build on the calling thread and lets any exception propagate.
     */
    public static void save(HorizontalPuzzleTask task) throws Exception {
        task.buildPuzzle();
    }

    /**
     * Asks the media scanner to index the file; used below Android Q, where the puzzle is written
     * straight into public DCIM.
     */
    public static void scanMediaFile(Context context, File photoFile) {
        Intent scanIntent = new Intent();
        scanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(photoFile);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    @Override
    public void start() {

        // Builds off the main thread. buildPuzzle reports success itself, while any exception is
        // caught here and handed to callback.fail on the main thread.
        Thread t = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    HorizontalPuzzleTask.save(HorizontalPuzzleTask.this);
                } catch (final Exception e) {
                    e.printStackTrace();
                    //抛在主线程中
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(e);
                        }
                    });
                }

            }
        };
        t.start();


    }

    @Override
    public int computeHeight() {
        // Each image is fitted to width minus both borders, and only its
        // topPosition..bottomPosition band is kept. For example, with width 1080, border 20, a
        // 2000x3000 bitmap and band 0.2..0.8: outputWidth is 1040, the ratio is 2000/1040 ≈ 1.923,
        // and the height is 3000 / 1.923 × 0.6 = 936.
        int h = 0;
        for (int i = 0; i < beans.size(); i++) {
            PuzzleBean bean = beans.get(i);
            int bitmapWidth = bean.getBitmapWidth();
            int bitmapHeight = bean.getBitmapHeight();
            int outputWidth = width - bean.getBorderWidth() * 2;
            // Stores the sizes on the bean because decodeBitmap and addBorder read them later, so
            // this must run before the strips are built.
            bean.setOutputWidth(outputWidth);

            float topPos = bean.getTopPosition();
            float bottomPos = bean.getBottomPosition();
            float wd = 1f * bitmapWidth / outputWidth;
            int imageHeightInItem = (int) (bitmapHeight / wd * (bottomPos - topPos));
            bean.setOutputHeight(imageHeightInItem);

            h += imageHeightInItem;

            // The first and last strips carry a full outer border plus half of an inner gap (20 +
            // 10 = 30 for border 20), while middle strips carry two halves (20). Neighbours thus
            // share one full border, and a single bean, being both first and last, gets 30. With
            // an odd border the integer halving drops a pixel.
            if (bean.getBorderWidth() != 0) {
                if (i == 0 || i == beans.size() - 1) {
                    h += bean.getBorderWidth();
                    h += (bean.getBorderWidth() / 2);
                } else {
                    h += bean.getBorderWidth();
                }


            }

        }
        // buildPuzzle treats 0 as not yet computed.
        totalHeight = h;
        return h;
    }

    /**
     * Keeps the rows between topPosition and bottomPosition, given as fractions of the height: a
     * 3000-row bitmap with 0.2..0.8 yields rows 600 to 2399. The input comes back unchanged when
     * the band is the full height or would be empty, and the caller then skips recycling.
     */
    public Bitmap cropBitmap(PuzzleBean bean, Bitmap bitmap) {
        float topPos = bean.getTopPosition();
        float bottomPos = bean.getBottomPosition();
        if (topPos != 0f || bottomPos != 1f) {
            int beginY = (int) (bitmap.getHeight() * topPos);
            int width = bitmap.getWidth();
            int height = (int) (bitmap.getHeight() * (bottomPos - topPos));

            if (width <= 0 || height <= 0) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, beginY, width, height);
        } else {
            return bitmap;
        }
    }

    /**
     * Copies the built file into MediaStore under DCIM and returns the content Uri string, or null
     * if the insert or the copy fails (a partly written entry is removed). After the copy attempt,
     * the temporary file is deleted whether or not the copy succeeded.
     */
    public final String saveToGallery(String newFile, String fileName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");


        // RELATIVE_PATH exists only from Android Q; older versions take an absolute file path in
        // DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
        }

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // When the insert returns null the copy is skipped and the built file stays in place.
        if (uri != null) {
            InputStream is = null;
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(uri);
                is = new FileInputStream(newFile);
                int length;
                // Copies in 1 MiB chunks.
                byte[] buffer = new byte[1048576];
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    os.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                // Clearing uri makes the method return null once the streams are closed.
                uri = null;
            } catch (IOException e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                uri = null;
            } finally {
                IoUtils.close(os);
                IoUtils.close(is);
            }
            new File(newFile).delete();
            return uri != null ? uri.toString() : null;
        }

        return null;
    }

    /**
     * Draws the scaled image into an outputWidth × outputHeight rectangle on a canvas filled with
     * the border colour, so each strip's height matches computeHeight even if scaling rounded a
     * pixel off. For border 20 the first strip gets 20 above and 10 below, the last gets 10 above
     * and 20 below, and middle ones get 10 on each side. Left and right always get the full
     * border.
     */
    public final Bitmap addBorder(PuzzleBean bean, Bitmap bitmap, int index) throws Exception {

        //首尾部加边框
        int borderWidth = bean.getBorderWidth();
        int w = bean.getOutputWidth() + 2 * borderWidth;
        float left = borderWidth;
        float right = bean.getOutputWidth() + left;
        float top;
        float bottom;
        int h;
        if (index == 0) {
            h = bean.getOutputHeight() + borderWidth + borderWidth / 2;
            top = left;
            bottom = top + bean.getOutputHeight();
        } else {
            if (index == beans.size() - 1) {
                h = bean.getOutputHeight() + borderWidth / 2 + borderWidth;
                top = borderWidth / 2;
                bottom = top + bean.getOutputHeight();
            } else {
                h = bean.getOutputHeight() + borderWidth;
                top = borderWidth / 2;
                bottom = top + bean.getOutputHeight();
            }
        }
        if (w <= 0 || h <= 0) {
            throw new RuntimeException("width<=0 || height<=0");
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(bean.getBorderColor());
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawBitmap(bitmap, null, rect, null);

        canvas.save();
        return newBitmap;
    }

    /**
     * Subsamples while decoding to land near the output width: source width 2000 for output 1040
     * gives 1.92, which rounds to 2 and halves both sides. BitmapFactory rounds inSampleSize down
     * to a power of two and treats values below 1 as 1, so scaleBitmap sets the exact size
     * afterwards.
     */
    public final Bitmap decodeBitmap(PuzzleBean bean) {
        int bitmapWidth = bean.getBitmapWidth();
        int bitmapHeight = bean.getBitmapHeight();

        //计算缩放比例
        float scale = 1f * bitmapWidth / bean.getOutputWidth();
        int sampleSize = Math.round(scale);

        String imagePath = bean.getImagePath();
        InputStream inputStream = openStream(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        IoUtils.close(inputStream);
        //计算图片的旋转角度
        int degrees = BitmapUtils.getRotationDegrees(context, imagePath);
        // A positive angle from BitmapUtils turns the decoded bitmap, so cropping and scaling work
        // on it in that orientation.
        if (degrees > 0) {
            bitmap = BitmapUtils.rotateBitmap(degrees, bitmap);
        }

        return bitmap;
    }

    public final void buildPuzzle() throws Exception {

        int jpegSegement = 100;


        //创建文件
        String newFile;
        // On Android Q and later the file is first written to app-specific storage and copied into
        // MediaStore afterwards; below Q it goes directly into DCIM/photostudio. The name is the
        // current time in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newFile = context.getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        } else {
            newFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/photostudio/" +
                    System.currentTimeMillis() + ".jpg";
        }

        File f = new File(newFile);
        File parentFile = f.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // Reuses an earlier result, and otherwise also fills the per-bean output sizes that
        // decodeBitmap and addBorder need.
        if (totalHeight == 0) {
            computeHeight();
        }
        // start fills jpegIds; strips are then written through jpegIds[0], and the whole array is
        // passed to finish.
        long[] jpegIds = new long[3];
        JpegPuzzleLib.start(jpegSegement, newFile, width, totalHeight, jpegIds);

        for (int i = 0; i < beans.size(); i++) {
            PuzzleBean bean = beans.get(i);
            Bitmap inputBitmap = decodeBitmap(bean);  //1,图片解码
            Bitmap bitmap = cropBitmap(bean, inputBitmap); //2，图片裁剪
            // Recycles the previous bitmap only when a step returned a new one, because cropBitmap
            // can hand back its input.
            if (bitmap != inputBitmap) {
                recycleBitmap(inputBitmap);
            }
            inputBitmap = bitmap;

            bitmap = scaleBitmap(width, inputBitmap, bean); //3，图片缩放拉伸
            if (bitmap != inputBitmap) {
                recycleBitmap(inputBitmap);
            }
            inputBitmap = bitmap;

            bitmap = addBorder(bean, inputBitmap, i); //4，图片加入边框
            if (bitmap != inputBitmap) {
                recycleBitmap(inputBitmap);
            }
            inputBitmap = bitmap;

            // Strips go out in list order, each outputHeight plus its border share tall, so
            // together they add up to totalHeight.
            JpegPuzzleLib.writeBitmap(jpegIds[0], inputBitmap);//5，图片编码
            recycleBitmap(inputBitmap);

        }
        JpegPuzzleLib.finish(jpegIds);

        // On Android Q and later newFile becomes the MediaStore Uri string, or null if saving
        // failed; below Q it stays the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //保存拼图图片到相册
            newFile = saveToGallery(newFile, System.currentTimeMillis() + ".jpg");

        } else {
            //发送广播，刷新图片列表
            scanMediaFile(context, f);
        }


        final String result = newFile;
        // Delivered on the main thread; the result is dropped when no callback is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.call(result);
                }
            }
        });


    }

    /**
     * Scales uniformly so the bitmap's width becomes width minus both borders; the local h holds
     * that width. A 1000x900 crop with width 1080 and border 20 scales by 1.04 to 1040x936.
     */
    public final Bitmap scaleBitmap(int width, Bitmap inputBitmap, PuzzleBean bean) {
        int h = inputBitmap.getWidth();
        int bw = bean.getBorderWidth();
        Matrix matrix = new Matrix();
        float scale = ((width - bw * 2) * 1f / h);
        matrix.postScale(scale, scale);  //拉伸
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, false);
    }
}
