package app.download.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** 关闭流, 可以传null, 忽略关闭时的异常 */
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
}
