/*
 * Builds each bean's image as a bordered picture turned 90 degrees, writes these in list order as
 * horizontal bands of one JPEG, and then sets the file's EXIF orientation. computeHeight makes
 * each image's target height width minus both borders and sums the scaled widths plus border
 * shares into totalHeight. buildPuzzle hands that total to JpegPuzzleLib.start without computing
 * it itself, so computeHeight must run before start. start runs the build on a new thread; saving
 * and callback delivery follow the same paths as HorizontalPuzzleTask.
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
import android.media.ExifInterface;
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

public class VerticalPuzzleTask extends BasePuzzleTask {

    public VerticalPuzzleTask(Context context, List<PuzzleBean> beans, int width) {
        super(context, beans, width);
    }

    /**
     * Runs the whole build on the calling thread and lets any exception propagate.
     */
    public static void save(VerticalPuzzleTask task) throws Exception {
        task.buildPuzzle();
    }

    /**
     * Asks the media scanner to index the file; used below Android Q, where the file is written
     * into public DCIM.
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

        // Builds off the main thread; any exception is posted to callback.fail on the main thread.
        Thread t = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    VerticalPuzzleTask.save(VerticalPuzzleTask.this);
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
        // Here outputWidth is the image's target height: each image is scaled so its height is
        // width minus both borders, and its scaled width adds to the total. Take an unclipped
        // 3000x2000 bitmap with width 1080 and border 20: the target is 1040, the ratio is
        // 2000/1040 ≈ 1.923, so it adds 3000 / 1.923 = 1560.
        int h = 0;
        for (int i = 0; i < beans.size(); i++) {
            PuzzleBean bean = beans.get(i);
            int bitmapWidth = bean.getBitmapWidth();
            int bitmapHeight = bean.getBitmapHeight();
            int outputWidth = width - bean.getBorderWidth() * 2;
            // Saved as the output height; decodeBitmap divides the bitmap height by it to pick the
            // sample size.
            bean.setOutputHeight(outputWidth);
            float showHeight;
            // For a clipped bean only the shown part counts. The show rect width is mapped into
            // bitmap pixels through the original show rect, then scaled by target height over
            // bitmap height. With an original width of 500, a show width of 300 and a 3000x2000
            // bitmap, that is 1800 pixels times 1040/2000 = 936.
            if (bean.isCliped()) {
                RectF showRect = bean.getShowRect();
                float wp = 1f * bitmapWidth / bean.getOriginalShowRect().width();
                int showWidthInBitmap = (int) (showRect.width() * wp);
                float wd = 1f * outputWidth / bitmapHeight;
                showHeight = showWidthInBitmap * wd;

            } else {
                float v = 1f * bitmapHeight / outputWidth;
                showHeight = bitmapWidth / v;
            }

            h += (int) showHeight;

            // Each image's border share follows the same rule as in HorizontalPuzzleTask: 1.5
            // borders for the first and last image, one border for the rest.
            if (bean.getBorderWidth() != 0) {
                if (i == 0 || i == beans.size() - 1) {
                    h += bean.getBorderWidth();
                    h += (bean.getBorderWidth() / 2);
                } else {
                    h += bean.getBorderWidth();
                }


            }

        }
        totalHeight = h;
        return h;
    }

    /**
     * Crops only along x, and only when a left or right offset is set, always keeping the full
     * height. Offsets are in show-rect units and are scaled by bitmap height over original rect
     * height. Take an original 500x400 rect, show width 300, left 100 and a 1000x800 bitmap: the
     * scale is 2, so the crop starts at x 200, is 600 wide and keeps all 800 rows.
     */
    public final Bitmap cropBitmap(PuzzleBean bean, Bitmap bitmap) {
        float left = bean.getLeftOffset();
        float top = bean.getTopOffset();
        float right = bean.getRightOffset();
        float bottom = bean.getBottomOffset();
        if (left != 0 || right != 0) {
            RectF originalRect = bean.getOriginalShowRect();
            RectF showRect = bean.getShowRect();
            float scale = 1f * bitmap.getHeight() / originalRect.height();
            int cropWidth = (int) (showRect.width() * 1f / originalRect.width() * bitmap.getWidth());
            int cropHeight = bitmap.getHeight();

            int cropX = (int) (left * scale);
            int cropY = 0;
            if (cropWidth <= 0 || cropHeight <= 0) {
                return bitmap;
            }

            Bitmap bit = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);

            // Recycles the input here, so the caller's recycleBitmap finds it already recycled and
            // skips it.
            bitmap.recycle();
            return bit;
        }
        return bitmap;
    }

    /**
     * Copies the built file into MediaStore under DCIM and returns the content Uri string, or null
     * if the insert or the copy fails (a partly written entry is removed). The temporary file is
     * deleted only after a full copy.
     */
    public final String saveToGallery(String newFile, String fileName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
        }

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            InputStream is = null;
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(uri);
                is = new FileInputStream(newFile);
                int length;
                byte[] buffer = new byte[1048576];
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    os.flush();
                }
                // Reached only once the loop has finished, so a failed copy keeps the built file.
                new File(newFile).delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                // Returning here still runs the finally block, which closes both streams.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                return null;
            } finally {

                IoUtils.close(os);
                IoUtils.close(is);
            }

            return uri.toString();
        }

        return null;
    }

    /**
     * Adds the full border above and below, which brings an image scaled to width minus two
     * borders up to width. Along x it adds 1.5 borders for the first and last image and one for
     * the rest. For border 20 the first image sits at x 20 with 10 on its right, the last at x 10
     * with 20 on its right, and middle ones at x 10 with 10 on each side.
     */
    public final Bitmap addBorder(PuzzleBean bean, Bitmap bitmap, int index) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //首尾部加边框
        int borderWidth = bean.getBorderWidth();
        h += 2 * borderWidth;


        if (index == 0) {

            w += borderWidth + borderWidth / 2;
        } else {
            if (index == beans.size() - 1) {
                w += borderWidth + borderWidth / 2;
            } else {
                w += borderWidth;
            }
        }
        if (w <= 0 || h <= 0) {
            throw new RuntimeException("width<=0 || height<=0");
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(bean.getBorderColor());

        int startX;
        if (index == 0) {
            startX = borderWidth;
        } else {
            if (index == beans.size() - 1) {
                startX = borderWidth / 2;
            } else {
                startX = borderWidth / 2;
            }
        }

        canvas.drawBitmap(bitmap, startX, borderWidth, null);

        canvas.save();
        return newBitmap;
    }

    /**
     * Samples by bitmap height over the output height from computeHeight, since height is the
     * fitted dimension: 2000 over 1040 gives 1.92, rounded to sample size 2. The result is
     * approximate; scaleBitmap sets the exact height.
     */
    public Bitmap decodeBitmap(PuzzleBean bean) {
        int bitmapWidth = bean.getBitmapWidth();
        int bitmapHeight = bean.getBitmapHeight();

        //计算缩放比例
        float scale = 1f * bitmapHeight / bean.getOutputHeight();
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
        if (degrees > 0) {
            bitmap = BitmapUtils.rotateBitmap(degrees, bitmap);
        }

        return bitmap;
    }

    /**
     * Turns the bitmap 90 degrees clockwise about its centre. Bitmap.createBitmap fits the rotated
     * bounds into a new bitmap with width and height swapped, so a 1590x1080 bordered image
     * becomes 1080x1590.
     */
    public final Bitmap rotate90(Bitmap bitmap) {
        Matrix m = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        m.postRotate(90, width / 2, height / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
    }

    public final void buildPuzzle() throws Exception {

        int jpegSegement = 100;


        //创建文件
        String newFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newFile = context.getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        } else {
            newFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/photostudio/" +
                    System.currentTimeMillis() + ".jpg";
        }

        File f = new File(newFile);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        long[] jpegIds = new long[3];
        // totalHeight comes only from an earlier computeHeight call, since this method does not
        // compute it; the JPEG is width pixels wide.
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

            // After turning, a bordered image that was width pixels tall becomes width pixels
            // wide, and it is written as one band as tall as the image was wide.
            Bitmap rotate90Bitmap = rotate90(inputBitmap);
            if (rotate90Bitmap != inputBitmap) {
                recycleBitmap(inputBitmap);
            }
            inputBitmap = rotate90Bitmap;

            JpegPuzzleLib.writeBitmap(jpegIds[0], inputBitmap);//5，图片编码
            recycleBitmap(inputBitmap);

        }
        JpegPuzzleLib.finish(jpegIds);

        try {
            // Marks the finished JPEG with EXIF orientation 8 so viewers that honour the tag turn
            // the stored bands; an IOException is only printed and the build carries on.
            ExifInterface exifInterface = new ExifInterface(newFile);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }



        // From here newFile holds the content Uri string, or null if the insert or copy failed.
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
     * Scales uniformly so the height becomes width minus both borders: a 1500x1000 decode with
     * width 1080 and border 20 scales by 1.04 to 1560x1040.
     */
    public final Bitmap scaleBitmap(int width, Bitmap inputBitmap, PuzzleBean bean) {
        int h = inputBitmap.getHeight();
        int bw = bean.getBorderWidth();
        Matrix matrix = new Matrix();
        float scale = ((width - bw * 2) * 1f / h);
        matrix.postScale(scale, scale);  //拉伸
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, false);
    }
}
