/*
 * Log sink that Logger forwards every call to once one is set.
 */
package com.tencent.automationlib.util;

public interface ILogger {

    void log(int priority, String tag, String msg, Throwable tr);
}
