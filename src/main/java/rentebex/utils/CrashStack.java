/*
 * Installs itself as the default uncaught exception handler and remembers the handler it replaced.
 * On a crash it logs the stack trace and reports it. It then hands the exception to the replaced
 * handler.
 */
package rentebex.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import rentebex.handler.StatisticsHandler;

/**
 * Logs and reports uncaught exceptions, then passes them on to the previous handler.
 */
public class CrashStack implements Thread.UncaughtExceptionHandler {
    private static CrashStack _instance;
    private Thread.UncaughtExceptionHandler _defaultHandler;

    public static CrashStack getInstance() {
        if (_instance == null) _instance = new CrashStack();
        return _instance;
    }

    public void init(Context app) {
        // A second init must not make this handler its own successor.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        ZLog.error("程序崩溃[" + thread.getName() + "]", sw.toString());
        // Any failure while reporting is caught, so the previous handler is still reached.
        try {
            StatisticsHandler.reportErrorLog("CrashStack", ex.toString(), sw.toString(), "crash", 3);
        } catch (Throwable e) {
            ZLog.error("崩溃日志上报失败", e.toString());
        }
        // With no previous handler, nothing more happens after logging and reporting.
        if (_defaultHandler != null) _defaultHandler.uncaughtException(thread, ex);
    }
}
