/*
 * Serves one connected local socket on its own thread. Each chunk read from the socket becomes a
 * trimmed command string, which is passed to the listener with the socket's output stream. The
 * socket is closed when the client ends the stream or a read fails.
 */
package com.tencent.automationlib.impl.inject;

import android.net.LocalSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 与一个客户端交互：读取客户端的命令交给监听者处理，直到客户端关闭连接
 */
public class InteractClientSocketThread extends Thread {

    private static final String TAG = InteractClientSocketThread.class.getSimpleName();
    private final LocalSocket mSocket;
    private final IIpcRecvListener mListener;

    public InteractClientSocketThread(LocalSocket socket, IIpcRecvListener listener) {
        mSocket = socket;
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            InputStream input = mSocket.getInputStream();
            OutputStream output = mSocket.getOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // The bytes of each read, up to 1024, form one command; no delimiter is looked for, so
            // command boundaries follow how the bytes arrive.
            while ((count = input.read(buffer)) != -1) {
                String cmd = new String(buffer, 0, count).trim();
                Log.d(TAG, "receive command: " + cmd);
                mListener.onRecvCommand(cmd, output);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
