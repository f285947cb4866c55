/*
 * Callback that receives a signal number and an Error when a crash is reported; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.tencent.automationlib.impl.crash;

import android.support.annotation.Keep;

/**
 * 发生crash时调用
 */

@Keep
public interface CrashHandleListener {
    @Keep
    void onCrash(int sigNum, Error error);
}
