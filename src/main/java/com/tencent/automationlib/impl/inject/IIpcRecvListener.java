/*
 * Receives each command read from a client, together with that client's stream to answer on.
 */
package com.tencent.automationlib.impl.inject;

import java.io.OutputStream;

public interface IIpcRecvListener {

    void onRecvCommand(String cmd, OutputStream output);
}
