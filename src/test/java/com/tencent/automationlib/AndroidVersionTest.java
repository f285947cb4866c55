/*
 * Checks that each AndroidVersion check turns true exactly at its first API level, by overwriting
 * Build.VERSION.SDK_INT.
 */
package com.tencent.automationlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidVersionTest {

    private static void sdk(int level) {
        // SDK_INT is a static final field, so Robolectric's reflection helper is used to set it
        // inside the sandbox.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    @Test
    public void checksStartAtTheirFirstLevel() {
        // Each check must be false below its level and true at it: 11, 17 and 19.
        sdk(10);
        assertFalse(AndroidVersion.isHoneycomb());
        sdk(11);
        assertTrue(AndroidVersion.isHoneycomb());
        sdk(16);
        assertFalse(AndroidVersion.isJellyBeanMr1());
        sdk(17);
        assertTrue(AndroidVersion.isJellyBeanMr1());
        assertFalse(AndroidVersion.isKitKat());
        sdk(19);
        assertTrue(AndroidVersion.isKitKat());
    }
}
