/*
 * Records an uncaught Java exception to a text file on external storage, adds a heap dump when the
 * message mentions OOM, broadcasts the log path and then kills the process. uncaughtException
 * drives the sequence. dumpExceptionToSDCard also fills the context and logPath fields that the
 * broadcast step reads, so it has to run first. A single shared instance is exposed through
 * getInstance.
 */
package com.tencent.automationlib.impl.crash;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.automationlib.util.ProcessUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 监听Java Crash异常信息
 */


public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    public static String TAG = JavaCrashHandler.class.getSimpleName();
    public String logPath = "";
    public String hprofPath = "";
    Context context;
    private static JavaCrashHandler sInstance = new JavaCrashHandler();
    public static Thread.UncaughtExceptionHandler originalHandler = null;

    private JavaCrashHandler() {
    }

    public static JavaCrashHandler getInstance() {
        return sInstance;
    }


    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // The timestamp has one-second resolution and is shared by the log and the heap dump, so
        // both files from one crash carry the same name stem. Two crashes in the same second
        // produce the same file name, and FileWriter replaces the earlier file.
        long currentTime = System.currentTimeMillis();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date(currentTime));
        //保存异常信息到指定位置
        dumpExceptionToSDCard(ex, timestamp);
        String exmessage = ex.getMessage();

        //如果是OOM，生成dump文件
        if (exmessage != null && exmessage.contains("OOM")){
            createDumpFile(timestamp);
        }

        //将异常路径传给monkey
        CrashListener.sendExceptionToMonkey(context, logPath);

        // After two seconds the process kills itself; the exception is not passed on to any other
        // handler.
        SystemClock.sleep(2000);
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    private void dumpExceptionToSDCard(Throwable ex, String timestamp) {

        String exmessage = ex.getMessage();
        Log.i("devuser", "ex:" + exmessage);
        ex.printStackTrace();

        // 获取当前进程名和进程号
        String pname = "";
        int pid = android.os.Process.myPid();
        context = ActivityThread.currentActivityThread().getApplication();
        pname = ProcessUtil.getProcessName(context);
        Log.i(TAG, "crash process pname:" + pname + ",pid:" + pid);

        // Without mounted storage nothing is written, and logPath keeps its previous value, which
        // is empty until a log has been written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File dir = new File(CrashListener.PATH);
        Log.i(TAG, "crash log path:" + CrashListener.PATH);

        if (!dir.exists()) {
            Log.i(TAG, "dir is not exist,mkdirs");
            dir.mkdirs();
        }
        Log.i(TAG, "dir exist is:" + dir.exists());

        logPath = CrashListener.PATH + CrashListener.JAVA_FILE_NAME + timestamp + CrashListener.FILE_NAME_SUFFIX;
        File file = new File(logPath);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println("发生异常时间：" + timestamp);
            pw.println("android版本号：" + Build.VERSION.RELEASE);
            pw.println("手机型号：" + Build.MODEL);

            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                pw.println("应用版本：" + pi.versionName);
            }
            pw.println("包名：" + context.getPackageName());
            pw.println("进程名：" + pname + ",进程号：" + pid);
            /*dump stack
            * */
            pw.println("java stack");
            ex.printStackTrace(pw);

            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
            logPath = "";
        }
    }

    private void createDumpFile(String timestamp){

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File dir = new File(CrashListener.PATH);
        Log.i(TAG, "crash log path:" + CrashListener.PATH);

        if (!dir.exists()) {
            Log.i(TAG, "dir is not exist,mkdirs");
            dir.mkdirs();
        }
        Log.i(TAG, "dir exist is:" + dir.exists());


        // The heap dump sits next to the text log, with the same JavaCrash_ prefix and timestamp
        // but a .hprof extension; a failed dump is only printed.
        hprofPath = CrashListener.PATH + CrashListener.JAVA_FILE_NAME + timestamp + ".hprof";
        try {
            Debug.dumpHprofData(hprofPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
