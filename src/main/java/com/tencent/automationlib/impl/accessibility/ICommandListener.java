/*
 * Callback through which the hook hands each non-empty command string to its consumer.
 */
package com.tencent.automationlib.impl.accessibility;

public interface ICommandListener {

    public void onRecvCommand(String commandStr);
}
