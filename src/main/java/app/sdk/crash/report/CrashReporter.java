/*
 * Installs a process-wide uncaught-exception handler that writes the app id, thread name and stack
 * trace to a new file under the app's files/crash directory, also logs the crash when debug is
 * set, and then hands the crash on to whichever handler was installed before.
 */
package app.sdk.crash.report;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃上报：未捕获的异常写入 files/crash/ 下的日志文件，再交给原有的处理器
 */
public class CrashReporter {

    public static void init(Context context, String appId, boolean debug) {
        final File dir = new File(context.getFilesDir(), "crash");
        // Read before the new handler replaces it, so each crash still reaches the earlier handler
        // after the log is written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            dir.mkdirs();
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")))) {
                writer.println("app " + appId + ", thread " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception e) {
                Log.e("CrashReporter", "write crash log failed", e);
            }
            if (debug) {
                Log.e("CrashReporter", "crash", throwable);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
