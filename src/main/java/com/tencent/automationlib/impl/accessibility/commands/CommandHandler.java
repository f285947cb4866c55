/*
 * Base for the command handlers. It holds the shared Solo and result objects and has helpers that
 * build a result with a status and a caller's value.
 */
package com.tencent.automationlib.impl.accessibility.commands;

import com.robotium.solo.Solo;
import com.tencent.automationlib.impl.accessibility.AccessibilityServer;

public abstract class CommandHandler {

    /**
     * Shared instances returned by many calls, so changing their JSON would change later results
     * too.
     */
    protected static final CommandResult SUCCESS = new CommandResult(ResultEnums.SUCCEED);
    protected static final CommandResult FAIL = new CommandResult(ResultEnums.FAIL);
    protected static final CommandResult INVALID = new CommandResult(ResultEnums.INVALID);

    /**
     * Read once, when this class is initialised. It stays null if Solo had not been built by then.
     */
    protected static Solo mSolo = AccessibilityServer.getInstance().getSolo();

    public CommandResult getSuccessResult(Object object) {
        return new CommandResult(ResultEnums.SUCCEED, object);
    }

    public CommandResult getFailResult(Object object) {
        return new CommandResult(ResultEnums.FAIL, object);
    }

    public CommandResult getInvalidResult(Object object) {
        return new CommandResult(ResultEnums.INVALID, object);
    }

    abstract public CommandResult execute(Command command);
}
