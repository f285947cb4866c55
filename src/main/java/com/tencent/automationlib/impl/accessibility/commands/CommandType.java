/*
 * String names that a command's "action" field must match exactly, case included, for
 * CommandExecutor to find a handler. Each name is registered there with its handler.
 */
package com.tencent.automationlib.impl.accessibility.commands;

/**
 * 自动测试指令的名称
 */

public class CommandType {

    public static final String TOUCH = "touch";
    public static final String KEY = "key";
    public static final String KILL = "kill";

    /**
     * 固定两个点，步长可配置，更加精确
     */
    public static final String DRAG = "drag";
    /**
     * 同时移动两个手指
     */
    public static final String PINCH = "pinch";
    /**
     * 向上或者向下滑动一屏
     */
    public static final String SCROLL = "scroll";
    /**
     * 直接控制屏幕的滑动
     */
    public static final String SWIPE = "swipe";
    /**
     * 启动某个activity
     */
    public static final String START_ATY = "startActivity";
    /**
     * 自动截图
     */
    public static final String TAKE_SCREENSHOT = "takeScreenshot";

}
