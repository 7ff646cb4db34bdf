/*
 * Unpacks zip and rar archives into a destination directory, creating it first. Zip entries are
 * streamed one at a time through one 8 KB buffer, and each entry's resolved path is checked
 * against the destination before anything is written. Rar extraction is handed to Junrar with an
 * open file stream.
 */
package app.archive;

import com.github.junrar.Junrar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压下载的字体压缩包（zip、rar）到指定目录，保留包内的目录结构
 */
public class ArchiveUtils {

    public static void extractZip(String archive, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // The trailing separator makes the prefix check exact: with root /data/out, an entry
        // resolving to /data/outside would pass a plain startsWith("/data/out").
        String destRoot = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            ZipEntry entry;
            byte[] buff = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved relative to dest and may contain subdirectories or
                // "..", which is why the canonical path is checked next.
                File file = new File(dest, entry.getName());
                // 不允许写到目标目录之外（如 "../x"）
                if (!file.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before its directory entry, or with none at all, so its
                // parent directories are created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one entry.
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }
                }
            }
        }
    }

    /**
     * The broad Exception covers whatever Junrar.extract throws.
     */
    public static void extractRar(String archive, String destDir) throws Exception {
        File dest = new File(destDir);
        dest.mkdirs();
        try (InputStream in = new FileInputStream(archive)) {
            Junrar.extract(in, dest);
        }
    }
}
