/*
 * Loads the native crash-catching library, registers a package name, an output path and a callback
 * with it, and then sets it up; init must come before setup, which throws otherwise. A second
 * native library, loaded only on demand, backs the invalid-address and stack-overflow entry
 * points. Each library is loaded at most once per process, guarded by an atomic flag and a lock on
 * the class, and load failures are logged rather than thrown. The class also lists live threads
 * with their stacks, reading the system thread group by reflection when possible and otherwise
 * falling back to Thread.getAllStackTraces.
 */
package com.tencent.automationlib.impl.crash;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.automationlib.util.ILogger;
import com.tencent.automationlib.util.Logger;
import com.tencent.automationlib.util.ProcessUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听Native Crash异常信息
 */

public class NativeCrashCatcher {
    private static final String TAG = "NativeCrashCatcher";
    private static final ThreadGroup systemThreadGroup;
    private static volatile AtomicBoolean isInitCrashCatcherLib = new AtomicBoolean(false);
    private static volatile AtomicBoolean isInitCrashGeneratorLib = new AtomicBoolean(false);

    static {
        ThreadGroup group;

        try {
            Class<?> threadGroupClass = Class.forName("java.lang.ThreadGroup");
            Field systemThreadGroupField = threadGroupClass.getDeclaredField("systemThreadGroup");
            systemThreadGroupField.setAccessible(true);
            group = (ThreadGroup) systemThreadGroupField.get(null);
        } catch (ClassNotFoundException e) {
            group = null;
            Logger.log(Log.INFO, TAG, e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            group = null;
            Logger.log(Log.INFO, TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            group = null;
            Logger.log(Log.INFO, TAG, e.getMessage(), e);
        }

        // may be null when exception occurs
        systemThreadGroup = group;
    }

    /**
     * Loads the generator library if needed and then calls into it; if loading failed, the native
     * call throws UnsatisfiedLinkError to the caller.
     */
    public static void invalidAddressCrash() {
        initCrashGeneratorLib();
        nativeInvalidAddressCrash();
    }

    @Keep
    private static native void nativeInvalidAddressCrash();

    public static void stackOverflowCrash() {
        initCrashGeneratorLib();
        nativeStackOverflowCrash();
    }

    /**
     * The flag is set only after loadLibrary returns, because a throw skips the set; the error is
     * logged and a later call tries again.
     */
    private static void initCrashGeneratorLib() {
        try {
            if (!isInitCrashGeneratorLib.get()) {
                synchronized (NativeCrashCatcher.class) {
                    if (!isInitCrashGeneratorLib.get()) {
                        System.loadLibrary("QMCrashGenerator");
                    }
                    isInitCrashGeneratorLib.set(true);
                }
            }
        } catch (Throwable throwable) {
            Logger.log(Log.ERROR, TAG, "initCrashGeneratorLib", throwable);
        }
    }

    @Keep
    private static native void nativeStackOverflowCrash();

    @Keep
    private static native void nativeInit(String packageName, String dir, CrashHandleListener listener);

    @Keep
    private static native void nativeSetup(int wait);

    /**
     * 设置发生Crash时的回调
     *
     * @param context      上下文
     * @param dir          Crash时生成的文件路径
     * @param handleListener 发生Crash时的回调
     */
    public static void init(Context context, String dir, CrashHandleListener handleListener) {
        // The dir argument is handed to native code unchanged; the directory created here is
        // always CrashListener.PATH, not dir.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }
        initCrashCatcherLib();
        File dir_monkey = new File(CrashListener.PATH);
        if (!dir_monkey.exists()) {
            Log.i(TAG, "dir is not exist,mkdirs:" + CrashListener.PATH);
            dir_monkey.mkdirs();
        }

        Log.i(TAG, "tomnstonefilepath:" + dir);

        String packagename = context.getPackageName();
        Log.i(TAG, "packagename:" + packagename);

        nativeInit(packagename, dir, handleListener);
    }

    /**
     * If loading fails the flag stays false, so setup later throws IllegalStateException instead
     * of calling missing native code.
     */
    private static void initCrashCatcherLib() {
        try {
            if (!isInitCrashCatcherLib.get()) {
                synchronized (NativeCrashCatcher.class) {
                    if (!isInitCrashCatcherLib.get()) {
                        System.loadLibrary("QMCrashCatcher");
                        isInitCrashCatcherLib.set(true);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.log(Log.ERROR, TAG, "initCrashCatcherLib", throwable);
        }
    }

    /**
     * delayInSecond is passed to native code as is; NativeCrashListener uses 1.
     */
    public static void setup(int delayInSecond) {
        if (!isInitCrashCatcherLib.get()) {
            throw new IllegalStateException("Should init first!");
        }
        nativeSetup(delayInSecond);
    }

    public static void setLogger(ILogger l) {
        Logger.setLogger(l);
    }

    private static String fetchProcessInfo(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    /**
     * 根据线程的名字得到线程
     */
    @Keep
    public static Thread getThreadByName(String threadName) {
        Logger.log(Log.INFO, TAG, "begin getThreadByName");
        // Returns null for a null or empty name, when no thread matches, and when listing threads
        // fails. When several threads share the name, the last match in the set's iteration order
        // wins.
        if (TextUtils.isEmpty(threadName)) {
            return null;
        }

        Thread[] threadArray = new Thread[0];
        Logger.log(Log.INFO, TAG, "getAllStackTraces");
        try {
            Set<Thread> threadSet = getAllStackTraces().keySet();
            Logger.log(Log.INFO, TAG, "dump threadArray");
            threadArray = threadSet.toArray(new Thread[threadSet.size()]);
        } catch (Exception e) {
            Logger.log(Log.WARN, TAG, "dump thread Traces", e);
        }

        Thread theThread = null;
        Logger.log(Log.INFO, TAG, "find thread by name");
        for (Thread thread : threadArray) {
            if (thread.getName().equals(threadName)) {
                theThread = thread;
                Logger.log(Log.INFO, TAG, "found");
            }
        }
        Logger.log(Log.INFO, TAG, "threadName: " + threadName + ", thread: " + theThread);
        return theThread;
    }

    /**
     * 得到所有线程的信息
     */
    public static Map<Thread, StackTraceElement[]> getAllStackTraces() {
        if (systemThreadGroup == null) {
            return Thread.getAllStackTraces();
        }

        Map<Thread, StackTraceElement[]> map = new HashMap<>();
        int count = systemThreadGroup.activeCount();
        // activeCount is only an estimate, so the array gets half again as much room; for example,
        // 10 active threads give 15 slots. enumerate returns how many slots it actually filled and
        // drops any threads beyond the array's length.
        Thread[] threads = new Thread[count + (count / 2)];
        Logger.log(Log.INFO, TAG, "activeCount: " + count);
        count = systemThreadGroup.enumerate(threads);
        for (int i = 0; i < count; i++) {
            // A thread whose name or stack cannot be read is logged and left out of the map rather
            // than aborting the whole dump.
            try {
                Logger.log(Log.INFO, TAG, "begin dump threadName: " + threads[i].getName());
                map.put(threads[i], threads[i].getStackTrace());
                Logger.log(Log.INFO, TAG, "has dump threadName: " + threads[i].getName()
                        + ", length: " + threads[i].getStackTrace().length);
            } catch (Throwable e) {
                Logger.log(Log.INFO, TAG, "fail threadName: " + threads[i].getName(), e);
            }
        }
        return map;
    }
}
