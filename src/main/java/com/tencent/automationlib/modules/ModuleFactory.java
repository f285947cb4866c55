/*
 * Creates a new module on each call: Crash gives a CrashListener, and any other type gives null.
 */
package com.tencent.automationlib.modules;

import com.tencent.automationlib.impl.crash.CrashListener;

/**
 * 根据模块类型创建服务模块
 */
public class ModuleFactory {

    public static AbstractModule getModule(ModuleType moduleType) {
        switch (moduleType) {
            case Crash:
                return new CrashListener();
            default:
                return null;
        }
    }
}
