/*
 * Builds same-sized mosaic textures from a bitmap. Each method copies the pixels into an int
 * array, rewrites that array and returns a new ARGB_8888 bitmap, so the input bitmap keeps its own
 * pixels. createPixelMosaic averages square blocks in place. createBlurMosaic runs three rounds of
 * boxBlur, first along rows and then along columns, passing the data back and forth between two
 * arrays.
 */
package com.melladex.imageeditor.modules.mosaic;

import android.graphics.Bitmap;

/**
 * 马赛克纹理：与原图同尺寸的像素化或模糊副本，由 NormalMosaic 按笔触区域画出。
 */
public class MosaicUtil {

    public enum MosaicType {
        MOSAIC, ERASER, CHAIN
    }

    /**
     * 像素化：按块大小（短边的 1/40，至少 2 像素）取每块的平均色填满整块
     */
    public static Bitmap createPixelMosaic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: for a 1080x1920 image the block is 1080/40 = 27 pixels, and for a 60x60 image
        // 60/40 = 1 is raised to 2.
        int block = Math.max(2, Math.min(w, h) / 40);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += block) {
            for (int left = 0; left < w; left += block) {
                // The last blocks in a row or column are cut off at the edge, e.g. with w=100 and
                // block 27 the last block spans x 81..99, 19 pixels wide.
                int bottom = Math.min(top + block, h);
                int right = Math.min(left + block, w);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * w + x];
                        // The unsigned shift keeps alpha in 0..255; a signed shift would turn an
                        // opaque pixel's alpha negative.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                // n counts only the pixels of the clipped block, so edge blocks average over the
                // pixels they really hold, and n is never zero.
                int n = (bottom - top) * (right - left);
                // Each average stays within 0..255, so the four shifted channels never overlap
                // when OR-ed together.
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = avg;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 模糊：三次盒式模糊（近似高斯），半径为短边的 1/50，至少 2 像素
     */
    public static Bitmap createBlurMosaic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 1080-pixel short side gives a radius of 1080/50 = 21.
        int radius = Math.max(2, Math.min(w, h) / 50);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each round blurs rows from pixels into temp and then columns from temp back into pixels,
        // so the final result is in pixels, which the lines below read.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** 一个方向上的滑动窗口平均，边缘取窗口内实际存在的像素 */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        // For a vertical pass, lines are columns and length is the image height; index turns
        // (line, i) into an array position.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // The starting window for position 0 covers 0..radius, clipped to the line length,
            // e.g. 3 pixels for radius 2.
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                int c = src[index(line, i, w, horizontal)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                count++;
            }
            // Each step writes the current average and then slides the window by one: it drops
            // i-radius and adds i+radius+1 when they exist. With radius 2, position 0 averages
            // pixels 0..2, position 1 averages 0..3, and from position 2 on the window holds all 5
            // pixels.
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int out = i - radius;
                if (out >= 0) {
                    int c = src[index(line, out, w, horizontal)];
                    a -= c >>> 24;
                    r -= (c >> 16) & 0xff;
                    g -= (c >> 8) & 0xff;
                    b -= c & 0xff;
                    count--;
                }
                int in = i + radius + 1;
                if (in < length) {
                    int c = src[index(line, in, w, horizontal)];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Row-major layout: horizontally, line is the row y; vertically, line is the column x and
        // i is the row.
        return horizontal ? line * w + i : i * w + line;
    }
}
