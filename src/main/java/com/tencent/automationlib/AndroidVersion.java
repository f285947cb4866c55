package com.tencent.automationlib;

import android.os.Build;

/**
 * Android SDK版本号工具类。
 */
public class AndroidVersion {

    /**
     * True from Honeycomb (SDK level 11) up.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

}
