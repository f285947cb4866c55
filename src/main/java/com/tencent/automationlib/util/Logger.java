/*
 * Sends log calls to a replaceable ILogger, or to android.util.Log when none is set, with the
 * throwable's stack trace appended after a newline.
 */
package com.tencent.automationlib.util;

import android.util.Log;

/**
 * 日志输出，未设置ILogger时输出到android.util.Log
 */
public class Logger {

    private static volatile ILogger sLogger;

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void log(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    public static void log(int priority, String tag, String msg, Throwable tr) {
        // Reads the volatile field once, so a concurrent setLogger cannot change it between the
        // null check and the call.
        ILogger logger = sLogger;
        if (logger != null) {
            logger.log(priority, tag, msg, tr);
        } else {
            Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
    }
}
