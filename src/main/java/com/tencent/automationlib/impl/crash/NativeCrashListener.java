/*
 * Connects the native crash catcher to the crash module. It routes the catcher's log output to
 * debug logging, registers a tombstone file path and a callback that broadcasts that path, and
 * then completes setup with a one-second argument.
 */
package com.tencent.automationlib.impl.crash;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import com.tencent.automationlib.util.ILogger;

import java.text.SimpleDateFormat;
import java.util.Date;

//监听native crash
public class NativeCrashListener {
    public static String TAG = NativeCrashListener.class.getSimpleName();
    Context context;
    String tombstoneFilePath;

    public void init() {
        NativeCrashCatcher.setLogger(new ILogger() {
            @Override
            public void log(int priority, String tag, String msg, Throwable tr) {
                android.util.Log.d(tag, msg, tr);
            }
        });
        context = ActivityThread.currentActivityThread().getApplication();

        // The file name is fixed when init runs, not when a crash happens, so every native crash
        // reported in this process announces the same path.
        long currentTime = System.currentTimeMillis();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date(currentTime));
        tombstoneFilePath = CrashListener.PATH + CrashListener.NATIVE_FILE_NAME + timestamp + CrashListener.FILE_NAME_SUFFIX;
        NativeCrashCatcher.init(context, tombstoneFilePath, new CrashHandleListener() {
            @Override
            public void onCrash(int id, Error error) {
                android.util.Log.e(TAG, "onCrash: " + id, error);
                CrashListener.sendExceptionToMonkey(context, tombstoneFilePath);

            }
        });
        NativeCrashCatcher.setup(1);

    }
}
