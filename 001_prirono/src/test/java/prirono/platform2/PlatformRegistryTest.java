/*
 * Checks that on a plain JVM the registry reports the name "java" and OS type 6, and that
 * Diagnostics gives a positive elapsed time and a timing description based on System.nanoTime.
 */
package prirono.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import prirono.io.OctoBuffer;
import prirono.platform.Diagnostics;

public class PlatformRegistryTest {
    @Test
    public void reportsThisPlatform() {
        assertEquals("java", PlatformRegistry.getName());
        assertEquals(6, PlatformRegistry.getOsInfo().getOsType());
        assertTrue(Diagnostics.elapsedMillis() > 0);
        // On a JVM host the loader binds the java.lang.management based runtime.
        assertTrue(Diagnostics.describeTiming(), Diagnostics.describeTiming().startsWith("System.nanoTime("));

        // Only checks that SystemInfoWriter writes some bytes, not what they are.
        OctoBuffer info = new OctoBuffer();
        SystemInfoWriter.write(info);
        assertTrue(info.available() > 0);
    }
}
