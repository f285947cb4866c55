/*
 * Ends the app's own process when the kill command arrives. The command reads no params.
 */
package com.tencent.automationlib.impl.accessibility.commands.handler;

import com.tencent.automationlib.impl.accessibility.commands.Command;
import com.tencent.automationlib.impl.accessibility.commands.CommandHandler;
import com.tencent.automationlib.impl.accessibility.commands.CommandResult;

public class Kill extends CommandHandler {
    @Override
    public CommandResult execute(Command command) {
        // Uses the current pid, so this process ends, along with Solo and the worker thread.
        android.os.Process.killProcess(android.os.Process.myPid());
        return SUCCESS;
    }
}
