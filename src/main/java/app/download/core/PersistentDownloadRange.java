/*
 * A DownloadRange that saves its two numbers into the range file. It opens the file on the first
 * writeHeader and keeps it open until close.
 */
package app.download.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 把断点数据保存到文件，下次下载时候读取
 */
public class PersistentDownloadRange extends DownloadRange implements Closeable {
    private File file;
    private RandomAccessFile randomAccessFile = null;

    public PersistentDownloadRange(File rangeFile) throws FileNotFoundException {
        this.file = rangeFile;
    }

    @Override
    public void close() throws IOException {
        if(randomAccessFile != null){
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    public void writeHeader() throws IOException{
        if(randomAccessFile == null){
            randomAccessFile = new RandomAccessFile(file, "rw");
        }
        // Both longs are rewritten at offset 0 with totalSize first, the order DownloadRange.read
        // expects. The same 16 bytes are overwritten after every chunk.
        randomAccessFile.seek(0);
        randomAccessFile.writeLong(totalSize);
        randomAccessFile.writeLong(currentSize);
    }
}
