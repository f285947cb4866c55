package com.tencent.automationlib;

/**
 * 自动化测试框架用到的BuildConfig类。
 */
public final class BuildConfig {

    public static final String BUILD_TYPE = "debug";

    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.automationlib";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
