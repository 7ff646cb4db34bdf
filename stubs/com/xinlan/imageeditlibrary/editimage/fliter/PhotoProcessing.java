/*
 * Stand-in for the xinlan image-edit library's PhotoProcessing (com.xinlan.imageeditlibrary.editimage.fliter),
 * which is native (libphotoprocessing) there. Here the same calls do their per-pixel work in Java:
 * filterPhoto applies the preset named by FilterItemGenerator's index (1 软化 .. 12 马赛克), handleSmooth
 * and handleWhiteSkin are the beauty panel's skin smoothing and whitening. Written from the callers.
 */
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Each call copies the bitmap's pixels into an int array, runs Java passes over it and writes the
 * array back: filterPhoto into a new bitmap, the two beauty calls into the given one. The beauty
 * calls first check writable(), and a level of 0 or less leaves the bitmap untouched. Every pass
 * keeps each pixel's alpha and clamps colour channels to 0..255. boxBlur is two running-sum
 * passes, one along rows and one along columns.
 */
public class PhotoProcessing {

    /** Beauty levels run 0..10 (values above count as 10). */
    private static final float MAX_LEVEL = 10f;

    /**
     * Returns a new mutable ARGB_8888 bitmap with the preset applied; the source is left as it is.
     * Index 0 and unknown indices give an unchanged copy.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        switch (index) {
            case 1:     // 软化: 柔焦, 与模糊图混合并略提亮
                blend(px, boxBlur(px, w, h, radius(w, h, 120)), 0.5f);
                tone(px, 1.05f, 1.0f, 6, 0f);
                break;
            case 2:     // 黑白
                tone(px, 1.1f, 0f, 0, 0f);
                break;
            case 3:     // 经典: 轻微怀旧 + 对比
                sepia(px, 0.35f);
                tone(px, 1.15f, 0.9f, 0, 0f);
                break;
            case 4:     // 华丽: 高饱和高对比
                tone(px, 1.2f, 1.5f, 0, 0f);
                break;
            case 5:     // 复古: 棕褐色
                sepia(px, 1f);
                break;
            case 6:     // 优雅: 低饱和, 阴影提亮, 偏冷
                tone(px, 0.9f, 0.6f, 14, 0f);
                tint(px, -6, 0, 10);
                break;
            case 7:     // 电影: 暗部青, 亮部橙, 暗角
                filmGrade(px);
                tone(px, 1.15f, 0.9f, 0, 0f);
                vignette(px, w, h, 0.6f);
                break;
            case 8:     // 回忆: 褪色怀旧 + 暗角
                sepia(px, 0.7f);
                tone(px, 0.8f, 1.0f, 20, 0f);
                vignette(px, w, h, 0.5f);
                break;
            case 9:     // 优格: 奶白, 低对比, 微粉
                tone(px, 0.85f, 0.9f, 0, 0.2f);
                tint(px, 8, 0, 4);
                break;
            case 10:    // 流年: 暖黄, 褪色
                tint(px, 18, 8, -20);
                tone(px, 0.9f, 0.85f, 10, 0f);
                break;
            case 11:    // 发光: 亮部模糊后滤色叠加
                glow(px, w, h);
                break;
            case 12:    // 马赛克
                mosaic(px, w, h, Math.max(4, Math.max(w, h) / 60));
                break;
            default:
                break;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * 磨皮: a small box blur blended in where the picture is flat (skin), not across edges, in
     * place. Level 0..10.
     */
    public static void handleSmooth(Bitmap bitmap, float level) {
        float f = Math.min(level, MAX_LEVEL) / MAX_LEVEL;
        if (f <= 0 || !writable(bitmap)) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] blur = boxBlur(px, w, h, Math.max(1, Math.round(radius(w, h, 150) * (0.5f + f))));
        for (int i = 0; i < px.length; i++) {
            int p = px[i], b = blur[i];
            int diff = Math.max(Math.abs(r(p) - r(b)), Math.max(Math.abs(g(p) - g(b)), Math.abs(bl(p) - bl(b))));
            float k = f * Math.max(0f, 1f - diff / (20f + 40f * f));
            px[i] = mix(p, b, k);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** 美白: brightens with a log curve whose strength follows the level (0..10), in place. */
    public static void handleWhiteSkin(Bitmap bitmap, float level) {
        float f = Math.min(level, MAX_LEVEL) / MAX_LEVEL;
        if (f <= 0 || !writable(bitmap)) return;
        double beta = 1 + 4 * f;
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // A log curve that lifts the mid-tones while 0 stays 0 and 255 stays 255. At level 10,
            // beta is 5, so 128 maps to 255·ln(128/255·4+1)/ln 5, about 174.
            lut[v] = clamp((int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta)));
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xff000000) | (lut[r(p)] << 16) | (lut[g(p)] << 8) | lut[bl(p)];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static boolean writable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            Log.w("PhotoProcessing", "bitmap is not mutable, left unchanged");
            return false;
        }
        return true;
    }

    // ---- 像素工具 ----

    private static int r(int p) {
        return (p >> 16) & 0xff;
    }

    private static int g(int p) {
        return (p >> 8) & 0xff;
    }

    private static int bl(int p) {
        return p & 0xff;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int mix(int p, int q, float k) {
        return argb(p >>> 24, Math.round(r(p) + (r(q) - r(p)) * k), Math.round(g(p) + (g(q) - g(p)) * k),
                Math.round(bl(p) + (bl(q) - bl(p)) * k));
    }

    private static int radius(int w, int h, int divisor) {
        return Math.max(1, Math.min(w, h) / divisor);
    }

    private static void blend(int[] px, int[] other, float k) {
        for (int i = 0; i < px.length; i++) px[i] = mix(px[i], other[i], k);
    }

    /**
     * contrast about 128, saturation (0 = grey), lift added to the shadows,
     * milk = share of white mixed in.
     */
    private static void tone(int[] px, float contrast, float saturation, int lift, float milk) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float r = r(p), g = g(p), b = bl(p);
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = grey + (r - grey) * saturation;
            g = grey + (g - grey) * saturation;
            b = grey + (b - grey) * saturation;
            r = (r - 128) * contrast + 128;
            g = (g - 128) * contrast + 128;
            b = (b - 128) * contrast + 128;
            r = r + lift * (1 - r / 255f);
            g = g + lift * (1 - g / 255f);
            b = b + lift * (1 - b / 255f);
            r += (255 - r) * milk;
            g += (255 - g) * milk;
            b += (255 - b) * milk;
            px[i] = argb(p >>> 24, Math.round(r), Math.round(g), Math.round(b));
        }
    }

    private static void tint(int[] px, int dr, int dg, int db) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = argb(p >>> 24, r(p) + dr, g(p) + dg, bl(p) + db);
        }
    }

    private static void sepia(int[] px, float amount) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i], r = r(p), g = g(p), b = bl(p);
            int sr = clamp((int) (0.393f * r + 0.769f * g + 0.189f * b));
            int sg = clamp((int) (0.349f * r + 0.686f * g + 0.168f * b));
            int sb = clamp((int) (0.272f * r + 0.534f * g + 0.131f * b));
            px[i] = mix(p, argb(p >>> 24, sr, sg, sb), amount);
        }
    }

    /** Shadows pushed to teal, highlights to orange. */
    private static void filmGrade(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float l = (0.299f * r(p) + 0.587f * g(p) + 0.114f * bl(p)) / 255f;
            float shadow = 1 - l, light = l;
            px[i] = argb(p >>> 24, Math.round(r(p) - 20 * shadow + 22 * light),
                    Math.round(g(p) + 6 * shadow + 6 * light), Math.round(bl(p) + 18 * shadow - 24 * light));
        }
    }

    /** Darkens towards the corners; strength 0..1. */
    private static void vignette(int[] px, int w, int h, float strength) {
        float cx = w / 2f, cy = h / 2f, maxD = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD;
                float k = 1 - strength * d * d;
                int i = y * w + x, p = px[i];
                px[i] = argb(p >>> 24, Math.round(r(p) * k), Math.round(g(p) * k), Math.round(bl(p) * k));
            }
        }
    }

    /** Bright parts blurred and laid over with a screen blend. */
    private static void glow(int[] px, int w, int h) {
        int[] bright = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float l = (0.299f * r(p) + 0.587f * g(p) + 0.114f * bl(p)) / 255f;
            float k = Math.max(0f, (l - 0.5f) * 2f);
            bright[i] = argb(0xff, Math.round(r(p) * k), Math.round(g(p) * k), Math.round(bl(p) * k));
        }
        bright = boxBlur(bright, w, h, radius(w, h, 40));
        for (int i = 0; i < px.length; i++) {
            int p = px[i], q = bright[i];
            px[i] = argb(p >>> 24, 255 - (255 - r(p)) * (255 - r(q)) / 255, 255 - (255 - g(p)) * (255 - g(q)) / 255,
                    255 - (255 - bl(p)) * (255 - bl(q)) / 255);
        }
    }

    /** Each block x block cell takes its average colour. */
    private static void mosaic(int[] px, int w, int h, int block) {
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int ex = Math.min(w, bx + block), ey = Math.min(h, by + block);
                long sr = 0, sg = 0, sb = 0, sa = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int p = px[y * w + x];
                        sa += p >>> 24;
                        sr += r(p);
                        sg += g(p);
                        sb += bl(p);
                    }
                }
                int n = (ex - bx) * (ey - by);
                int c = argb((int) (sa / n), (int) (sr / n), (int) (sg / n), (int) (sb / n));
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) px[y * w + x] = c;
                }
            }
        }
    }

    /** Separable box blur with running sums; alpha is kept from the source. */
    private static int[] boxBlur(int[] src, int w, int h, int radius) {
        int[] tmp = new int[src.length], out = new int[src.length];
        pass(src, tmp, w, h, radius, true);
        pass(tmp, out, w, h, radius, false);
        for (int i = 0; i < out.length; i++) out[i] = (src[i] & 0xff000000) | (out[i] & 0x00ffffff);
        return out;
    }

    private static void pass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line, step = horizontal ? 1 : w;
            int sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                // The window starts centred on index 0, and indices past either end are clamped,
                // so the edge pixels repeat. With radius 1 at i = 0, the window reads indices 0, 0
                // and 1, and the sum is still divided by 2·radius+1.
                int p = in[base + Math.max(0, Math.min(len - 1, k)) * step];
                sr += r(p);
                sg += g(p);
                sb += bl(p);
            }
            int n = 2 * radius + 1;
            for (int i = 0; i < len; i++) {
                out[base + i * step] = 0xff000000 | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
                int pOut = in[base + Math.max(0, i - radius) * step];
                int pIn = in[base + Math.min(len - 1, i + radius + 1) * step];
                sr += r(pIn) - r(pOut);
                sg += g(pIn) - g(pOut);
                sb += bl(pIn) - bl(pOut);
            }
        }
    }
}
