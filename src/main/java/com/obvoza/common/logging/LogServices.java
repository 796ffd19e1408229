package com.obvoza.common.logging;

import android.content.Context;
import android.os.Environment;

import com.alvanex.android.log.AndroidLogger;
import com.alvanex.android.log.BaseLogger;
import com.alvanex.android.log.LogLevel;
import com.alvanex.android.log.LoggerManager;
import com.dalsato.mobile_shared.general.LogFacade;
import com.google.inject.Inject;
import com.obvoza.common.logging.rotating.RotatingLogsManager;

import java.io.File;

/**
 * Static logging entry point of the app. Every line goes through the com.alvanex.android.log
 * library: to logcat always, and to the rotating log files once RotatingLogSetup has added the
 * RotatingLogsManager (that happens while the injector is built).
 */
public class LogServices {

    /**
     * Where logs were kept before they moved to private storage; the emailed log zip is copied here.
     */
    public static final File LOGS_OLD_LOCATION_EXTERNAL = new File(Environment.getExternalStorageDirectory(), "obvoza_logs");

    private static final String LOGS_DIRECTORY = "logs";

    private static final BaseLogger LOGGER = LoggerManager.getLogger("Obvoza");

    static {
        LoggerManager.addLogger(new AndroidLogger(LogLevel.VERBOSE, "%c", "[%t]"));
        // the shared code logs through LogFacade, which needs a backend before its first message
        LogFacade.setLogger(new LogFacadeLogger());
    }

    /** Filled by requestStaticInjection in BaseGuiceModule. */
    @Inject
    private static RotatingLogsManager sLogsManager;

    public static void verbose(String message) {
        LOGGER.log(LogLevel.VERBOSE, message, null);
    }

    public static void info(String message) {
        LOGGER.log(LogLevel.INFO, message, null);
    }

    public static void warning(String message) {
        LOGGER.log(LogLevel.WARN, message, null);
    }

    public static void warning(String message, Throwable exception) {
        LOGGER.log(LogLevel.WARN, message, exception);
    }

    public static void error(String message) {
        LOGGER.log(LogLevel.ERROR, message, null);
    }

    public static void error(String message, Throwable exception) {
        LOGGER.log(LogLevel.ERROR, message, exception);
    }

    /**
     * The private folder that holds the rotating log files; created if missing.
     */
    public static File getLogsLocation(Context context) {
        File dir = new File(context.getFilesDir(), LOGS_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Drops the log lines written so far, once they have been uploaded.
     */
    public static void clearPowerLog() {
        RotatingLogsManager logsManager = sLogsManager;
        if (logsManager != null) {
            logsManager.clearLogs();
        }
    }
}
