/*
 * Static checks comparing the running device's SDK level against fixed release thresholds; each
 * returns true at or above its level.
 */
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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True from KitKat (SDK level 19) up.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True from Jelly Bean MR1 (SDK level 17) up.
     */
    public static boolean isJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

}
