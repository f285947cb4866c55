package com.tencent.automationlib;

import android.os.Build;

/**
 * Android SDK版本号工具类。
 */
public class AndroidVersion {

    /**
     * True only from SDK level 13 up; levels 11 and 12 return false.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= 13;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

}
