/*
 * Checks the Crash module end to end. Before each test, the module is enabled with mounted
 * external storage and old files in the crash directory are deleted. Each test then crashes a
 * thread and checks the files written, the broadcast sent and whether the process was recorded as
 * killed. Native crashes end their process, so they run in a child JVM running NativeCrashChild,
 * and the child's output is searched for the broadcast.
 */
package com.tencent.automationlib.impl.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.tencent.automationlib.Automation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    private final File dir = new File(CrashListener.PATH);

    @Before
    public void enableCrashModule() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Automation.instance().installAll();
        Automation.instance().enable();
        // Deletes files left by earlier tests so the counts start from zero; listFiles returns
        // null when the directory does not exist.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private static void crashThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crashing");
        thread.start();
        // The uncaught exception reaches the default handler on the dying thread before that
        // thread ends, so after join the handler has finished.
        thread.join();
    }

    private File[] crashFiles(String suffix) {
        // Matches only names starting with JavaCrash_; an empty suffix matches every such file.
        File[] files = dir.listFiles((d, name) -> name.startsWith("JavaCrash_") && name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void javaCrashWritesTheLogBroadcastsItAndKillsTheProcess() throws Exception {
        crashThread("boom");

        File[] logs = crashFiles(".txt");
        // One crash must leave exactly one text log, holding the package, the process name with
        // its pid, and the exception message; the plain "boom" crash must leave no heap dump.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(log, log.contains("包名：" + packageName));
        assertTrue(log, log.contains("进程名：" + packageName + ",进程号：" + android.os.Process.myPid()));
        assertTrue(log, log.contains("IllegalStateException: boom"));
        assertEquals(0, crashFiles(".hprof").length);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast must carry the log's path under CrashLogPath.
        assertEquals("com.tencent.automationlib.impl.crash", broadcasts.get(0).getAction());
        assertEquals(logs[0].getPath(), broadcasts.get(0).getStringExtra("CrashLogPath"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void oomCrashDumpsTheHeap() throws Exception {
        // A message mentioning OOM must add one non-empty .hprof heap dump.
        crashThread("OOM while decoding");

        File[] dumps = crashFiles(".hprof");
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].length() > 0);
        dumps[0].delete();
    }

    @Test
    public void noFileIsWrittenWithoutMountedStorage() throws Exception {
        // With storage removed, even an OOM crash writes no file, yet the process must still be
        // killed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        crashThread("OOM without storage");

        assertEquals(0, crashFiles("").length);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void nativeCrashesWriteTheTombstoneBroadcastItAndKillTheProcess() throws Exception {
        for (String crash : new String[] {"invalidAddress", "stackOverflow"}) {
            File log = File.createTempFile("native-crash", ".log");
            // Runs JUnit on NativeCrashChild in a fresh JVM with this test's class path and
            // library path, passes the crash kind in -Dcrash and merges stderr into the temp log.
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                    "-Djava.library.path=" + System.getProperty("java.library.path"),
                    "-Drobolectric.usePreinstrumentedJars=false", "-Dcrash=" + crash,
                    "org.junit.runner.JUnitCore", NativeCrashChild.class.getName())
                    .redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = child.waitFor(2, TimeUnit.MINUTES);
            // Kills a child that hung past two minutes; ended is asserted before exitValue, which
            // throws for a process that has not ended.
            child.destroyForcibly();
            String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            log.delete();
            assertTrue(output, ended);
            // 128 + 11 is the exit value of a process ended by signal 11, the SIGSEGV the
            // tombstone must report.
            assertEquals(output, 128 + 11, child.exitValue());
            assertTrue(output, output.contains("setup before init: Should init first!"));
            // The child prints BROADCAST followed by the log path, which must name a NativeCrash_
            // file.
            Matcher broadcast = Pattern.compile("BROADCAST (\\S+/NativeCrash_\\S+)").matcher(output);
            assertTrue(output, broadcast.find());
            File file = new File(broadcast.group(1));
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("signal 11 (SIGSEGV)"));
            file.delete();
        }
    }

    @Test
    public void initWithoutContextThrows() {
        try {
            NativeCrashCatcher.init(null, CrashListener.PATH + "x.txt", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("context cannot be null!", e.getMessage());
        }
    }

    @Test
    public void findsLiveThreadsByNameAndLogsToTheSetLogger() throws Exception {
        List<String> lines = new ArrayList<>();
        // The logger collects each tag and message, so the lookup's log line can be checked.
        NativeCrashCatcher.setLogger((priority, tag, msg, tr) -> lines.add(tag + ": " + msg));
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ignored) {
            }
        }, "lookup-target");
        thread.start();
        try {
            assertSame(thread, NativeCrashCatcher.getThreadByName("lookup-target"));
            assertTrue(lines.toString(), lines.contains("NativeCrashCatcher: found"));
            assertTrue(NativeCrashCatcher.getAllStackTraces().containsKey(thread));
            assertNull(NativeCrashCatcher.getThreadByName("no-such-thread"));
            assertNull(NativeCrashCatcher.getThreadByName(""));
        } finally {
            // Interrupting ends the 60-second sleep, so the thread stays alive only for the
            // lookups.
            thread.interrupt();
        }
    }
}
