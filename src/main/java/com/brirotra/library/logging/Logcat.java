package com.brirotra.library.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging entry point. Each level is sent to android.util.Log when its LogLevel bit is in the
 * logcat mask, and appended to app_&lt;yyyy-MM-dd&gt;.log under the save path when its bit is in
 * the file mask: the app's daily log file, which AppLogger also appends to and prunes. Before
 * initialize, every level goes to android.util.Log only.
 */
public final class Logcat {
    private static final String TAG = "Logcat";
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static volatile Config config = newBuilder().build();

    private Logcat() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void initialize(Context context, Config config) {
        Logcat.config = config;
    }

    public static void d(String msg) { log(LogLevel.Debug, TAG, msg, null); }

    public static void d(String tag, String msg) { log(LogLevel.Debug, tag, msg, null); }

    public static void i(String tag, String msg) { log(LogLevel.Info, tag, msg, null); }

    public static void w(String msg) { log(LogLevel.Warn, TAG, msg, null); }

    public static void w(String tag, String msg) { log(LogLevel.Warn, tag, msg, null); }

    public static void e(String tag, String msg) { log(LogLevel.Error, tag, msg, null); }

    public static void e(String msg, Throwable tr) { log(LogLevel.Error, TAG, msg, tr); }

    private static void log(LogLevel level, String tag, String msg, Throwable tr) {
        Config c = config;
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        if ((c.logcatMask & level.value) != 0) {
            // Log.VERBOSE..Log.ERROR follow the same order as LogLevel.
            Log.println(Log.VERBOSE + level.ordinal(), tag, text);
        }
        if ((c.fileMask & level.value) != 0 && c.logSavePath != null) {
            synchronized (Logcat.class) {
                Date now = new Date();
                File file = new File(c.logSavePath, "app_" + DAY.format(now) + ".log");
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write("[" + TIME.format(now) + "] [" + level + "] [" + tag + "] " + text + "\n");
                } catch (IOException e) {
                    Log.e(TAG, "写入日志文件失败", e);
                }
            }
        }
    }

    /**
     * Built by {@link Builder}; handed to {@link #initialize}.
     */
    public static final class Config {
        final File logSavePath;
        final int logcatMask;
        final int fileMask;

        Config(File logSavePath, int logcatMask, int fileMask) {
            this.logSavePath = logSavePath;
            this.logcatMask = logcatMask;
            this.fileMask = fileMask;
        }
    }

    /**
     * Masks combine LogLevel values, e.g. (char) 4 = Info only, (char) 0 = nothing.
     */
    public static final class Builder {
        private File logSavePath;
        private int logcatMask = 0x1F;
        private int fileMask = 0;

        public Builder logSavePath(File path) {
            logSavePath = path;
            return this;
        }

        public Builder logCatLogLevel(char mask) {
            logcatMask = mask;
            return this;
        }

        public Builder fileLogLevel(char mask) {
            fileMask = mask;
            return this;
        }

        public Config build() {
            return new Config(logSavePath, logcatMask, fileMask);
        }
    }
}
