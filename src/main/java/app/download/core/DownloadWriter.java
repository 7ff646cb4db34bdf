/*
 * Copies the response stream into the partial file chunk by chunk, starting at the range's current
 * offset. After each chunk it records progress in the range file so a later attempt can resume.
 */
package app.download.core;

import app.image.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadWriter implements Closeable {

    public final InputStream source;
    public final PersistentDownloadRange range;
    private final RandomAccessFile file;
    private byte buffer[] = new byte[8192];

    public DownloadWriter(InputStream source, File targetFile, PersistentDownloadRange range) throws IOException {
        this.source = source;
        this.range = range;
        file = new RandomAccessFile(targetFile, "rw");
        // A total of 0 or Long.MAX_VALUE leaves the length untouched. A total of 1000 presizes the
        // file to 1000 bytes, which is the length prepareRange later checks.
        if(range.totalSize != 0 && range.totalSize != Long.MAX_VALUE) {
            file.setLength(range.totalSize);
        }
        file.seek(range.currentSize);
    }

    public void close() throws IOException{
        IoUtils.close(source);
        IoUtils.close(file);
        IoUtils.close(range);
    }

    public int transferChunk() throws IOException{
        int num = source.read(buffer);
        if(num != -1){
            file.write(buffer, 0, num);
            range.currentSize += num;
            range.writeHeader();
        }
        return num;
    }
}
