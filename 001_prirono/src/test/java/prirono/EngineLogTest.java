/*
 * Captures System.out while EngineLog writes one info entry through a listener configured with
 * console output, then checks the captured text for the message and its category. consoleOutputOf
 * restores the real stream in finally, so a throwing log call leaves System.out intact.
 */
package prirono;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Log entries reach the console sink with their category. */
public class EngineLogTest {
    @Test
    public void entriesReachTheSinkWithTheirCategory() {
        String text = consoleOutputOf("tunnel opened", 15);
        assertTrue(text, text.contains("tunnel opened"));
        assertTrue(text, text.contains("hto"));
    }

    @Test
    public void theOneLineFlagJoinsTheLinesOfAMessage() {
        // The same flags with bit 0x10000 added; the only newline left should be the one that ends
        // the entry.
        String text = consoleOutputOf("tunnel opened\nto the peer", 15 | 0x10000);
        assertTrue(text, text.contains("tunnel opened to the peer"));
        assertTrue(text, text.indexOf('\n') == text.length() - 1);
    }

    private static String consoleOutputOf(String message, int flags) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            EngineLog.addListener(new LogConfig().withConsole(true));
            EngineLog.logInfo(message, flags, "hto");
            // Flushed before System.out is restored, so the entry lands in the buffer rather than
            // on the real console.
            EngineLog.flushLog();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }
}
