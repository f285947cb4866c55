/*
 * Installing the Crash type makes Automation hold a CrashListener, and enable() then puts
 * JavaCrashHandler's instance in place as the default uncaught-exception handler.
 */
package com.tencent.automationlib;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.automationlib.impl.crash.CrashListener;
import com.tencent.automationlib.impl.crash.JavaCrashHandler;
import com.tencent.automationlib.modules.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

    @Test
    public void installsAndEnablesTheCrashModule() {
        Automation automation = Automation.instance();
        automation.install(ModuleType.Crash);
        assertTrue(automation.getModule(ModuleType.Crash) instanceof CrashListener);

        automation.enable();
        // assertSame requires the very object that getInstance returns to be installed, not an
        // equal one.
        assertSame(JavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
