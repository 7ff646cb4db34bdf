/*
 * Closes resources without propagating IOException; closeQuietly forwards to close, so both print
 * the stack trace instead of throwing.
 */
package app.image;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * 关闭流，null 与异常均忽略
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
