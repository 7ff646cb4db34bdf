/*
 * Byte progress of a download, held as a total size and a current offset. parse fills it from a
 * Content-Range header and read fills it from the saved range file. isValid accepts a range only
 * when both numbers are positive, so a fresh range or a failed parse counts as no range.
 */
package app.download.core;

import app.image.IoUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadRange{
    public static Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    public long totalSize = 0;
    public long currentSize;

    /**content-range: bytes (\d+)-(\d+)/(\d+)*/
    public static DownloadRange parse(String contentRangeHeader){
        // For "bytes 400-999/1000" this sets currentSize to 400 and totalSize to 1000 and ignores
        // the end offset. When the header does not match, both stay 0.
        DownloadRange data = new DownloadRange();
        Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
        if(matcher.find()) {
            long from = parseLongOrDefault(matcher.group(1), -1);
            long total = parseLongOrDefault(matcher.group(3), -1);
            data.currentSize = from;
            data.totalSize = total;
        }
        return data;
    }

    /**
     * The file holds totalSize and then currentSize as two longs, the order
     * PersistentDownloadRange writes them. If the file is missing or a read fails, any field not
     * yet read stays 0.
     */
    public static DownloadRange read(File rangeFile){
        DownloadRange data = new DownloadRange();
        if(rangeFile != null && rangeFile.exists()) {
            DataInputStream input = null;
            try {
                input = new DataInputStream(new FileInputStream(rangeFile));
                data.totalSize = input.readLong();
                data.currentSize = input.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(input);
            }
        }
        return data;
    }

    /**
     * Any parse failure, including a number too large for a long, returns the default of -1, and
     * isValid then rejects the range.
     */
    private static long parseLongOrDefault(String numberString, int defaultValue) {
        try {
            return Long.parseLong(numberString);
        } catch (Exception e){
            return defaultValue;
        }
    }

    public void copyFrom(DownloadRange data) {
        totalSize = data.totalSize;
        currentSize = data.currentSize;
    }

    public void reset() {
        totalSize = 0;
        currentSize = 0;
    }

    public boolean isValid() {
        return totalSize > 0 && currentSize > 0;
    }

    @Override
    public String toString() {
        return "{" +
                "totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                '}';
    }
}
