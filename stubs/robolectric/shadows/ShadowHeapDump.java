/*
 * Stand-in for the device's heap dump: Robolectric's Debug.dumpHprofData writes nothing, this
 * one writes the JVM's heap to the file through HotSpotDiagnosticMXBean.
 */
package shadows;

import android.os.Debug;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Implements(Debug.class)
public class ShadowHeapDump extends ShadowDebug {

    @Implementation
    protected static void dumpHprofData(String fileName) throws IOException {
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(fileName, true);
    }
}
