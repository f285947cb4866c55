/*
 * Starts CoverageServer and connects to it over a local socket. getStatus must get no answer,
 * while getCoverage must get a 4-byte, high-first length and then that many bytes of JaCoCo
 * execution data that include CoverageServer's own class. A client that connects after the first
 * was served must be answered too.
 */
package com.tencent.automationlib.impl.coverage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jacoco.core.data.ExecutionDataReader;
import org.jacoco.core.data.ExecutionDataStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverageServerTest {

    private static LocalSocket connect() throws Exception {
        // Retries every 50 ms while the server is not yet listening; the 101st failed attempt
        // rethrows, after about 5 seconds of waiting.
        for (int i = 0; ; i++) {
            LocalSocket client = new LocalSocket();
            try {
                client.connect(new LocalSocketAddress("com.coverage.coveragesocket"));
                return client;
            } catch (IOException notYetListening) {
                if (i == 100) {
                    throw notYetListening;
                }
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void getCoverageAnswersEachClientWithTheExecutionDataAndOtherCommandsWithNothing() throws Exception {
        CoverageServer.getInstance().start();
        LocalSocket client = connect();
        OutputStream output = client.getOutputStream();
        InputStream input = client.getInputStream();

        output.write("getStatus".getBytes());
        // The read runs on its own thread so its wait can be bounded; a 500 ms timeout means
        // getStatus got no answer.
        FutureTask<Integer> firstByte = new FutureTask<>(input::read);
        new Thread(firstByte).start();
        try {
            firstByte.get(500, TimeUnit.MILLISECONDS);
            fail("answered getStatus");
        } catch (TimeoutException expected) {
        }

        // The read started above is still pending, so its result is the first byte of this answer;
        // a second read started here could race with it.
        output.write("getCoverage".getBytes());
        DataInputStream answer = new DataInputStream(input);
        // Rebuilds the big-endian length; for example, bytes 0, 0, 1, 0 give 256.
        int length = firstByte.get(30, TimeUnit.SECONDS) << 24 | answer.readUnsignedByte() << 16
                | answer.readUnsignedByte() << 8 | answer.readUnsignedByte();
        byte[] data = new byte[length];
        answer.readFully(data);
        client.close();

        ExecutionDataStore store = new ExecutionDataStore();
        ExecutionDataReader reader = new ExecutionDataReader(new ByteArrayInputStream(data));
        reader.setExecutionDataVisitor(store);
        // Session info blocks are accepted and ignored; only the execution data is kept in the
        // store.
        reader.setSessionInfoVisitor(info -> { });
        reader.read();
        assertNotNull(store.getContents().stream()
                .filter(d -> d.getName().equals("com/tencent/automationlib/impl/coverage/CoverageServer"))
                .findAny().orElse(null));

        // a client that comes after the first was served is answered too
        LocalSocket later = connect();
        later.getOutputStream().write("getCoverage".getBytes());
        // readInt reads the same 4-byte big-endian length in one call; it runs on a thread so a
        // missing answer fails after 30 s instead of hanging.
        FutureTask<Integer> laterLength = new FutureTask<>(new DataInputStream(later.getInputStream())::readInt);
        new Thread(laterLength).start();
        assertTrue(laterLength.get(30, TimeUnit.SECONDS) > 0);
        later.close();
    }
}
