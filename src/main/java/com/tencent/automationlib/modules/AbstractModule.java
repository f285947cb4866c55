/*
 * Base type of a service module; enable() starts the module's work.
 */
package com.tencent.automationlib.modules;

/**
 * 自动化测试服务模块，由Automation安装和开启
 */
public abstract class AbstractModule {

    public abstract void enable();
}
