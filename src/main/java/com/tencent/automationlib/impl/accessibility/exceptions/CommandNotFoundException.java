/*
 * Checked exception that carries only a message, for a command that cannot be found.
 */
package com.tencent.automationlib.impl.accessibility.exceptions;

public class CommandNotFoundException extends Exception {
    private static final long serialVersionUID = -6677393338054016980L;

    public CommandNotFoundException(String msg) {
        super(msg);
    }
}
