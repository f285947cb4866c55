/*
 * Prints two lines for CrashTest to find: the message from calling setup before init, and the path
 * in the first crash broadcast. A daemon thread finds that broadcast by polling Robolectric's
 * recorded broadcasts every 10 ms. The calls run in a set order: setup(1) before the module is
 * enabled, then storage mounting, install and enable, the watcher, and last the crash.
 */
package com.tencent.automationlib.impl.crash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.tencent.automationlib.Automation;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Run by CrashTest in a child JVM, since a native crash ends its process: enables the Crash module
 * as the app does, prints the crash broadcast it sees and crashes as -Dcrash says.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashChild {

    @Test
    public void crash() {
        try {
            NativeCrashCatcher.setup(1);
        } catch (IllegalStateException e) {
            System.out.println("setup before init: " + e.getMessage());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Automation.instance().installAll();
        Automation.instance().enable();
        Application application = RuntimeEnvironment.getApplication();
        Thread watcher = new Thread(() -> {
            while (true) {
                try {
                    // A copy is iterated and any exception only retries, since broadcasts may be
                    // added while the list is read.
                    for (Intent intent : new ArrayList<>(shadowOf(application).getBroadcastIntents())) {
                        if ("com.tencent.automationlib.impl.crash".equals(intent.getAction())) {
                            System.out.println("BROADCAST " + intent.getStringExtra("CrashLogPath"));
                            return;
                        }
                    }
                    Thread.sleep(10);
                } catch (Exception retry) {
                }
            }
        });
        // Daemon, so this thread never keeps the JVM alive by itself.
        watcher.setDaemon(true);
        watcher.start();
        // Any other value, or none, raises the invalid-address crash.
        if ("stackOverflow".equals(System.getProperty("crash"))) {
            NativeCrashCatcher.stackOverflowCrash();
        } else {
            NativeCrashCatcher.invalidAddressCrash();
        }
    }
}
