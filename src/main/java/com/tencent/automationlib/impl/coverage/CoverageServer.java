/*
 * Serves JaCoCo coverage data to local clients over an Android local socket. The class runs as one
 * shared thread: once started, it creates the server socket on first use, accepts clients in an
 * endless loop, and hands each connection to an InteractClientSocketThread along with one shared
 * listener. That listener answers the "getCoverage" command by writing a length prefix followed by
 * the execution-data bytes; any other command gets no reply. The socket is a static, lazily
 * created field, so every caller of getLocalServerSocket shares the same server.
 */
package com.tencent.automationlib.impl.coverage;

import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import com.tencent.automationlib.impl.inject.IIpcRecvListener;
import com.tencent.automationlib.impl.inject.InteractClientSocketThread;
import com.tencent.automationlib.util.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;

import org.jacoco.agent.rt.internal_0d33b58.Agent;

public class CoverageServer extends Thread{
    private static final String SOCKET_NAME = "com.coverage.coveragesocket";
    private static final String TAG = CoverageServer.class.getSimpleName();
    /**
     * socket服务端，接收并在收到命令后执行对应操作
     */
    private static LocalServerSocket localServerSocket;
    private static final CoverageServer INSTANCE = new CoverageServer();

    public static CoverageServer getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the server socket once, using double-checked locking. If creation throws, the error
     * is printed and null is returned, so the next call tries again.
     */
    public static LocalServerSocket getLocalServerSocket() {
        if (localServerSocket == null) {
            synchronized (LocalServerSocket.class) {
                if (localServerSocket == null) {
                    try {
                        localServerSocket = new LocalServerSocket(SOCKET_NAME);
                        Log.i(TAG, "create SocketServer name: " + localServerSocket.getLocalSocketAddress() + android.os.Process.myPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return localServerSocket;
    }

    private IIpcRecvListener mListener = new IIpcRecvListener() {
        @Override
        public void onRecvCommand(String cmd, OutputStream output) {
            if (cmd != null && cmd.equals("getCoverage")) {
                Agent agent = Agent.getInstance();
                // Passing false leaves the agent's counters untouched, so repeated requests return
                // cumulative coverage rather than the difference since the last dump.
                byte[] data = agent.getExecutionData(false);
                Log.d(TAG, "success to dump coverage data");
                try {
                    // The receiver reads the length first to know how many data bytes follow; a
                    // write failure is only printed.
                    output.write(ByteUtil.intToBytes(data.length));
                    output.write(data);
                    output.flush();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void run() {
        Log.d(TAG, "waiting for new client coming !");
        try{
            while (true) {
                // accept blocks until a client connects. If the socket could not be created this
                // call throws, which ends the loop and the thread.
                LocalSocket socket = CoverageServer.getLocalServerSocket().accept();
                Credentials cre = socket.getPeerCredentials();
                Log.i(TAG, "new client coming, the uid is:" + cre.getUid());
                // Each client is served on its own thread, so a slow client does not stop new
                // connections from being accepted.
                InteractClientSocketThread socketThread = new InteractClientSocketThread(socket, mListener);
                socketThread.start();
            }
        }catch (Exception e) {
             e.printStackTrace();
        }
    }
}
