/*
 * Makes JavaCrashHandler's instance the default uncaught-exception handler, first saving the
 * previous handler in originalHandler.
 */
package com.tencent.automationlib.impl.crash;

//监听java crash
public class JavaCrashListener {

    public void thread_hook_set() {
        JavaCrashHandler.originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(JavaCrashHandler.getInstance());
    }
}
