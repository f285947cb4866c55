/*
 * Status codes with messages for command results, matching what AccessibilityCommandTest expects:
 * 0 after a command runs, 9 for an unknown action and 13 on failure.
 */
package com.tencent.automationlib.impl.accessibility.commands;

/**
 * 命令执行结果的状态码，取自wire protocol
 */
public enum ResultEnums {
    SUCCEED(0, "Success"),
    FAIL(13, "Unknown error"),
    INVALID(9, "Unknown command");

    private final int code;
    private final String value;

    ResultEnums(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
