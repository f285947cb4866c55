/*
 * Keeps a process-wide registry of service modules keyed by ModuleType name and switches them on
 * together. Callers install modules through the singleton and then call enable(), which calls
 * enable() on each module installed so far.
 */
package com.tencent.automationlib;

import com.tencent.automationlib.modules.AbstractModule;
import com.tencent.automationlib.modules.ModuleFactory;
import com.tencent.automationlib.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 自动化测试入口类，管理自动化测试服务的组件模块，提供开关接口
 */

public class Automation {

    private static final String TAG = Automation.class.getSimpleName();
    private Automation() {

    }
    private static class InstanceHolder {
        /**
         * Built the first time instance() touches the holder class, through JVM class
         * initialisation.
         */
        private static final Automation sInstance = new Automation();
    }

    public static Automation instance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Keyed by ModuleType.name(), so installing the same type twice replaces the earlier module.
     * It is a plain HashMap with no locking.
     */
    private Map<String, AbstractModule> mModules = new HashMap<String, AbstractModule>();

    /**
     * 安装服务模块
     */
    public Automation install(ModuleType moduleType) {
        mModules.put(moduleType.name(), ModuleFactory.getModule(moduleType));
        return this;
    }

    /**
     * 一键安装所有服务模块
     */
    public void installAll() {
        // Registers only the Crash module, under the same key that install(ModuleType.Crash) would
        // use.
        mModules.put(ModuleType.Crash.name(), ModuleFactory.getModule(ModuleType.Crash));
    }

    /**
     * 获取指定的服务模块，未安装时返回null
     */
    public AbstractModule getModule(ModuleType moduleType) {
        if (mModules.containsKey(moduleType.name())) {
            return mModules.get(moduleType.name());
        }
        return null;
    }

    /**
     * 开启被注入的服务模块
     */
    public void enable() {
        // Visits modules in HashMap order, which is unspecified. A module installed after this
        // call is not enabled by it.
        for (String moduleName : mModules.keySet()) {
            AbstractModule module = mModules.get(moduleName);
            module.enable();
        }
    }

}
