/*
 * Module that, when enabled, installs the Java crash hook and starts the native crash catcher. It
 * also holds the directory and file-name parts that both handlers use to build their log paths.
 * sendExceptionToMonkey is the shared exit point: each handler calls it with the path of the log
 * it wrote, and it announces that path by broadcast.
 */
package com.tencent.automationlib.impl.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.tencent.automationlib.modules.AbstractModule;

//发送异常信息
public class CrashListener extends AbstractModule {

    public static String TAG = CrashListener.class.getSimpleName();
    /**
     * Crash files are named PATH + prefix + timestamp + suffix, for example
     * JavaCrash_<timestamp>.txt inside this directory.
     */
    public final static String PATH = Environment.getExternalStorageDirectory().getPath() + "/tencent/SmartMonkey/crash_log/";
    public final static String JAVA_FILE_NAME = "JavaCrash_";
    public final static String NATIVE_FILE_NAME = "NativeCrash_";
    public final static String FILE_NAME_SUFFIX = ".txt";

    public void initCrashListener() {
        Log.i(TAG, "Set java crash listener");
        //监听java crash
        JavaCrashListener javaCrashListener = new JavaCrashListener();
        javaCrashListener.thread_hook_set();
    }

    /**
     * Crash模块：开启java crash和native crash监听
     */
    @Override
    public void enable() {
        initCrashListener();
        new NativeCrashListener().init();
    }



    /**
     * Receivers must match this action and read the path from the "CrashLogPath" extra; the path
     * is sent even when it is empty.
     */
    public static void sendExceptionToMonkey(Context context, String logPath){
        Log.i(TAG, "crash file path:" + logPath);
        Intent intent = new Intent();
        intent.setAction("com.tencent.automationlib.impl.crash");
        intent.putExtra("CrashLogPath",logPath);
        context.sendBroadcast(intent);
    }

}
