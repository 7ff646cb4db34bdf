/*
 * Streams a baseline JPEG to a file through a numbered handle. start builds a Writer, which writes
 * every header at once, and stores it in a shared map. writeBitmap then feeds that Writer bitmap
 * rows one at a time, and finish removes it, fills in any rows still owed and writes the end
 * marker. The Writer turns rows into zero-centred YCbCr and buffers eight of them at a time. It
 * then transforms, quantises and Huffman-codes each 8x8 block of Y, Cb and Cr in turn. The file is
 * complete only after finish.
 */
package com.jiuan.jpeglib;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 分段写 JPEG: start 打开文件, writeBitmap 按从上到下的顺序追加条带, finish 写完并关闭.
 * The encoder is a plain baseline JPEG (YCbCr 4:4:4, Annex K tables scaled by quality) that
 * encodes every 8 rows as soon as they arrive, so a tall puzzle never sits in memory as one
 * bitmap. JPEG caps a side at 65535 px; rows past that are dropped.
 */
public class JpegPuzzleLib {

    /**
     * Writers that are between start and finish, keyed by handle. Synchronizing on this map also
     * guards nextHandle.
     */
    private static final Map<Long, Writer> WRITERS = new HashMap<>();
    /**
     * Starts at 1 and only grows, so 0 is never an issued handle.
     */
    private static long nextHandle = 1;

    /**
     * Fills handles: [0] the writer id that writeBitmap takes, [1] width, [2] height.
     */
    public static void start(int quality, String outPath, int width, int totalHeight, long[] handles) {
        Writer writer;
        try {
            writer = new Writer(new FileOutputStream(outPath), quality, width, totalHeight);
        } catch (IOException e) {
            throw new RuntimeException("jpeg start failed: " + outPath, e);
        }
        synchronized (WRITERS) {
            long id = nextHandle++;
            WRITERS.put(id, writer);
            handles[0] = id;
        }
        // These are the requested sizes, not the 65535 cap the writer applies.
        handles[1] = width;
        handles[2] = totalHeight;
    }

    /**
     * Appends the strip's rows under the rows written so far. A narrower strip is padded with its
     * last column, a wider one cut.
     */
    public static void writeBitmap(long handle, Bitmap strip) {
        Writer writer;
        synchronized (WRITERS) {
            writer = WRITERS.get(handle);
        }
        if (writer == null) {
            throw new IllegalStateException("jpeg writer not started: " + handle);
        }
        int w = strip.getWidth();
        int[] row = new int[w];
        try {
            // Stops reading the strip once the writer holds its full height.
            for (int y = 0; y < strip.getHeight() && !writer.isFull(); y++) {
                strip.getPixels(row, 0, w, 0, y, w, 1);
                writer.writeRow(row, w);
            }
        } catch (IOException e) {
            throw new RuntimeException("jpeg write failed", e);
        }
    }

    /**
     * Rows still missing repeat the last row written (white if none), then the file is closed.
     */
    public static void finish(long[] handles) {
        Writer writer;
        synchronized (WRITERS) {
            // The writer is removed first, so a second finish on the same handle does nothing, and
            // later writeBitmap calls with it throw.
            writer = WRITERS.remove(handles[0]);
        }
        if (writer == null) {
            return;
        }
        try {
            writer.finish();
        } catch (IOException e) {
            throw new RuntimeException("jpeg finish failed", e);
        }
    }

    static final class Writer {
        private static final int[] ZIGZAG = new int[64];   // zigzag position -> natural index
        /**
         * COS[x][u] is the orthonormal 1-D DCT-II basis, so one row pass and one column pass give
         * the 8x8 DCT with no extra scaling.
         */
        private static final float[][] COS = new float[8][8];
        /**
         * Natural row-major order, used as is at quality 50; the constructor scales it.
         */
        private static final int[] LUM_Q = {
                16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
                14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
                18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
                49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
        private static final int[] CHR_Q_HEAD = {17, 18, 24, 47, 18, 21, 26, 66, 24, 26, 56, 99, 47, 66, 99, 99};
        private static final int[] DC_LUM_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
        private static final int[] DC_CHR_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
        private static final int[] AC_LUM_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 125};
        private static final int[] AC_CHR_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 119};
        // 常用符号在前, 其余符号按升序补齐 (见 acValues)
        private static final int[] AC_LUM_HEAD = {0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31,
                0x41, 0x06, 0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42,
                0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a};
        private static final int[] AC_CHR_HEAD = {0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06,
                0x12, 0x41, 0x51, 0x07, 0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1,
                0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1};

        static {
            // Walks the 15 anti-diagonals row + col = s. Even s runs from bottom-left upward and
            // odd s from top-right downward, so k 0 gives 0, then 1 and 8, then 16, 9 and 2.
            int k = 0;
            for (int s = 0; s < 15; s++) {
                int lo = Math.max(0, s - 7), hi = Math.min(s, 7);
                for (int i = 0; i <= hi - lo; i++) {
                    int row = (s % 2 == 0) ? hi - i : lo + i;
                    ZIGZAG[k++] = row * 8 + (s - row);
                }
            }
            for (int x = 0; x < 8; x++) {
                for (int u = 0; u < 8; u++) {
                    double c = u == 0 ? Math.sqrt(0.5) : 1.0;
                    COS[x][u] = (float) (c / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16));
                }
            }
        }

        private final OutputStream out;
        private final int width, height, paddedWidth;
        private final int[][] quant = new int[2][64];
        private final int[][] dcBits = {DC_LUM_BITS, DC_CHR_BITS}, acBits = {AC_LUM_BITS, AC_CHR_BITS};
        private final int[][] dcVals = new int[2][12], acVals = new int[2][];
        private final int[][] dcCode = new int[2][256], dcSize = new int[2][256];
        private final int[][] acCode = new int[2][256], acSize = new int[2][256];
        private final float[][] rows;      // Y, Cb, Cr of the current 8 rows, level shifted
        private final int[] lastRow;
        private final int[] prevDc = new int[3];
        private final float[] block = new float[64], tmp = new float[64];
        private int bufferedRows, rowsWritten, bitBuf, bitCnt;
        private boolean hasLastRow;

        Writer(OutputStream os, int quality, int width, int height) throws IOException {
            if (width <= 0 || height <= 0) {
                os.close();
                throw new IOException("bad size " + width + "x" + height);
            }
            this.out = new BufferedOutputStream(os, 1 << 16);
            this.width = Math.min(width, 65535);
            this.height = Math.min(height, 65535);
            // Width rounded up to whole 8-pixel blocks, e.g. 13 becomes 16.
            this.paddedWidth = (this.width + 7) / 8 * 8;
            // Eight rows per component, filled by writeRow and emptied by encodeBufferedRows.
            rows = new float[3][paddedWidth * 8];
            lastRow = new int[this.width];
            int q = Math.max(1, Math.min(100, quality));
            // For example, q=75 gives a scale of 50, so LUM_Q[0]=16 becomes (800+50)/100=8, while
            // q=10 gives a scale of 500 and 80.
            int scale = q < 50 ? 5000 / q : 200 - q * 2;
            for (int i = 0; i < 64; i++) {
                // Chroma takes CHR_Q_HEAD inside the top-left 4x4 and 99 elsewhere. Both results
                // are kept within 1..255, so each fits one header byte and none is zero.
                int chr = (i % 8 < 4 && i / 8 < 4) ? CHR_Q_HEAD[(i / 8) * 4 + i % 8] : 99;
                quant[0][i] = Math.max(1, Math.min(255, (LUM_Q[i] * scale + 50) / 100));
                quant[1][i] = Math.max(1, Math.min(255, (chr * scale + 50) / 100));
            }
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < 12; i++) dcVals[t][i] = i;
                acVals[t] = acValues(t == 0 ? AC_LUM_HEAD : AC_CHR_HEAD);
                buildCodes(dcBits[t], dcVals[t], dcCode[t], dcSize[t]);
                buildCodes(acBits[t], acVals[t], acCode[t], acSize[t]);
            }
            writeHeaders();
        }

        boolean isFull() {
            return rowsWritten >= height;
        }

        /** Takes one row of ARGB pixels; transparent pixels are laid on white. */
        void writeRow(int[] argb, int n) throws IOException {
            if (isFull()) return;
            int base = bufferedRows * paddedWidth;
            for (int x = 0; x < paddedWidth; x++) {
                // Columns from n onward repeat argb[n-1], and with n of 0 every column is opaque
                // white.
                int p = n > 0 ? argb[Math.min(x, n - 1)] : 0xffffffff;
                int a = p >>> 24;
                // Composites over white: a=0 gives 255 for any colour, and black at a=128 gives
                // 127.
                int r = ((p >> 16) & 0xff) * a / 255 + 255 - a;
                int g = ((p >> 8) & 0xff) * a / 255 + 255 - a;
                int b = (p & 0xff) * a / 255 + 255 - a;
                // Y is shifted by -128 and Cb and Cr carry no +128 offset, so all three are
                // centred on zero for the DCT.
                rows[0][base + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128f;
                rows[1][base + x] = -0.168736f * r - 0.331264f * g + 0.5f * b;
                rows[2][base + x] = 0.5f * r - 0.418688f * g - 0.081312f * b;
                if (x < width) lastRow[x] = p;
            }
            hasLastRow = true;
            rowsWritten++;
            if (++bufferedRows == 8) {
                encodeBufferedRows();
            }
        }

        void finish() throws IOException {
            try {
                // If no row was ever written, the image becomes solid white.
                if (!hasLastRow) java.util.Arrays.fill(lastRow, 0xffffffff);
                while (!isFull()) writeRow(lastRow, width);
                // All height rows are in by now, so bufferedRows is height % 8 here, and 0 means
                // nothing is pending.
                if (bufferedRows > 0) {
                    // 最后不足 8 行: 重复末行补齐
                    for (int c = 0; c < 3; c++) {
                        for (int y = bufferedRows; y < 8; y++) {
                            // For example, with 3 rows buffered, rows 3..7 become copies of row 2.
                            System.arraycopy(rows[c], (bufferedRows - 1) * paddedWidth, rows[c], y * paddedWidth, paddedWidth);
                        }
                    }
                    encodeBufferedRows();
                }
                // If no bits were pending, these seven stay in the buffer and the next line drops
                // them.
                putBits(0x7f, 7);   // 以 1 填满最后一个字节
                bitCnt = 0;
                out.write(0xff);
                out.write(0xd9);
            } finally {
                out.close();
            }
        }

        private void encodeBufferedRows() throws IOException {
            // Each 8-pixel column gives a Y, a Cb and a Cr block in turn, which is the interleaved
            // order the scan header declares.
            for (int bx = 0; bx < paddedWidth; bx += 8) {
                for (int c = 0; c < 3; c++) {
                    for (int y = 0; y < 8; y++) {
                        System.arraycopy(rows[c], y * paddedWidth + bx, block, y * 8, 8);
                    }
                    encodeBlock(c, c == 0 ? 0 : 1);
                }
            }
            bufferedRows = 0;
        }

        private void encodeBlock(int comp, int table) throws IOException {
            // 分离式 DCT: 先行后列
            for (int y = 0; y < 8; y++) {
                for (int u = 0; u < 8; u++) {
                    float s = 0;
                    for (int x = 0; x < 8; x++) s += block[y * 8 + x] * COS[x][u];
                    tmp[y * 8 + u] = s;
                }
            }
            int[] q = quant[table];
            int dc = 0, run = 0;
            for (int k = 0; k < 64; k++) {
                int idx = ZIGZAG[k], u = idx % 8, v = idx / 8;
                float s = 0;
                // Runs the column pass only for the coefficient at this zigzag position, so
                // coefficients come out in scan order. idx % 8 is the horizontal frequency.
                for (int y = 0; y < 8; y++) s += tmp[y * 8 + u] * COS[y][v];
                int val = Math.round(s / q[idx]);
                if (k == 0) {
                    dc = val;
                    // DC goes out as the difference from this component's previous block, clamped
                    // so its category stays within 0..11, the range of DC symbols defined.
                    int diff = Math.max(-2047, Math.min(2047, dc - prevDc[comp]));
                    int cat = category(diff);
                    putBits(dcCode[table][cat], dcSize[table][cat]);
                    // A negative amplitude is sent as value-1 cut to cat bits: -3 (cat 2) sends
                    // 00, and 3 sends 11.
                    if (cat > 0) putBits(diff < 0 ? diff - 1 : diff, cat);
                    continue;
                }
                // Kept within ±1023 so the size stays within 1..10, the sizes acValues provides.
                val = Math.max(-1023, Math.min(1023, val));
                if (val == 0) {
                    run++;
                    continue;
                }
                // For example, a run of 20 zeros before the value 3 sends one 0xf0 for 16 zeros,
                // then symbol 0x42 (run 4, size 2).
                while (run > 15) {
                    putBits(acCode[table][0xf0], acSize[table][0xf0]);
                    run -= 16;
                }
                int cat = category(val), sym = (run << 4) | cat;
                putBits(acCode[table][sym], acSize[table][sym]);
                putBits(val < 0 ? val - 1 : val, cat);
                run = 0;
            }
            // Trailing zeros end with the end-of-block symbol 0x00. A block whose last coefficient
            // is nonzero sends none.
            if (run > 0) putBits(acCode[table][0], acSize[table][0]);
            // The unclamped DC is stored, so the next difference starts from the real value.
            prevDc[comp] = dc;
        }

        private static int category(int v) {
            return 32 - Integer.numberOfLeadingZeros(Math.abs(v));
        }

        private void putBits(int bits, int size) throws IOException {
            // Appends the low size bits. The mask at the end keeps fewer than 8 bits between
            // calls, so codes of up to 16 bits never overflow the int.
            bitBuf = (bitBuf << size) | (bits & ((1 << size) - 1));
            bitCnt += size;
            while (bitCnt >= 8) {
                int b = (bitBuf >> (bitCnt - 8)) & 0xff;
                out.write(b);
                // A 0xff data byte is followed by 0x00 so decoders do not read it as a marker.
                if (b == 0xff) out.write(0);
                bitCnt -= 8;
            }
            bitBuf &= (1 << bitCnt) - 1;
        }

        /** The head in its order, then every other AC symbol (0x00, 0xf0, run/size) ascending. */
        private static int[] acValues(int[] head) {
            // 162 slots: 0x00, 0xf0, and runs 0..15 times sizes 1..10. Head entries must be
            // distinct members of that set, or values repeat or the array overflows.
            int[] vals = new int[162];
            boolean[] used = new boolean[256];
            int n = 0;
            for (int v : head) {
                vals[n++] = v;
                used[v] = true;
            }
            for (int v = 0; v < 256; v++) {
                boolean symbol = v == 0 || v == 0xf0 || ((v & 0x0f) >= 1 && (v & 0x0f) <= 10);
                if (symbol && !used[v]) vals[n++] = v;
            }
            return vals;
        }

        private static void buildCodes(int[] bits, int[] vals, int[] code, int[] size) {
            // Builds canonical codes, consecutive within one length and shifted left before the
            // next length. One code of length 2 and two of length 3 give 00, 010 and 011.
            int c = 0, k = 0;
            for (int len = 1; len <= 16; len++) {
                for (int i = 0; i < bits[len - 1]; i++) {
                    code[vals[k]] = c++;
                    size[vals[k++]] = len;
                }
                c <<= 1;
            }
        }

        private void writeHeaders() throws IOException {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8});
            writeSegment(0xe0, new int[]{'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});
            // Two tables, each an id byte plus 64 entries in zigzag order.
            int[] dqt = new int[130];
            for (int t = 0; t < 2; t++) {
                dqt[t * 65] = t;
                for (int k = 0; k < 64; k++) dqt[t * 65 + 1 + k] = quant[t][ZIGZAG[k]];
            }
            writeSegment(0xdb, dqt);
            // Baseline frame: 8-bit samples, height and width in 16 bits each, and three
            // components. Component 1 uses quantisation table 0 and the other two use table 1.
            writeSegment(0xc0, new int[]{8, height >> 8, height & 0xff, width >> 8, width & 0xff, 3,
                    1, 0x11, 0, 2, 0x11, 1, 3, 0x11, 1});
            // Four tables, each with a class/id byte and 16 counts, plus 12 values for each DC
            // table and 162 for each AC table.
            int[] dht = new int[4 * 17 + 2 * 12 + 2 * 162];
            int p = 0;
            for (int t = 0; t < 2; t++) {
                for (int ac = 0; ac < 2; ac++) {
                    int[] bits = ac == 0 ? dcBits[t] : acBits[t], vals = ac == 0 ? dcVals[t] : acVals[t];
                    dht[p++] = (ac << 4) | t;
                    for (int b : bits) dht[p++] = b;
                    for (int v : vals) dht[p++] = v;
                }
            }
            writeSegment(0xc4, dht);
            // Component 1 uses DC/AC tables 0 and the other two use tables 1, over coefficients
            // 0..63. The coded data follows straight after.
            writeSegment(0xda, new int[]{3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0});
        }

        private void writeSegment(int marker, int[] data) throws IOException {
            int len = data.length + 2;
            out.write(0xff);
            out.write(marker);
            out.write(len >> 8);
            out.write(len & 0xff);
            for (int d : data) out.write(d);
        }
    }
}
