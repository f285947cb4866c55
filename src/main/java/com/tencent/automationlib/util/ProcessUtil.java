/*
 * Finds the current process's name by matching its pid against the running app processes that
 * ActivityManager reports.
 */
package com.tencent.automationlib.util;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {

    /**
     * 从正在运行的进程中找到当前进程的名字
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Stays empty when no listed process has this pid; the first match ends the loop.
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }
}
