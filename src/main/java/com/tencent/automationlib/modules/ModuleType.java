/*
 * Module types the factory can build; Crash is the only one.
 */
package com.tencent.automationlib.modules;

/**
 * 自动化测试服务模块的类型
 */
public enum ModuleType {
    Crash
}
