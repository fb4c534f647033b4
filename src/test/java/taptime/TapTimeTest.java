/*
 * Tests TapTime end to end: each test builds a proxy with getInstance, calls it, captures the text
 * printStats writes to standard output and searches it. The first checks results, per-overload
 * call counts, untapped methods, interrupt handling, a nested class and a null result; the second
 * checks the monitor name, descriptions and timing figures.
 */
package taptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.Service;
import example.ServiceImpl;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class TapTimeTest {

    /** A monitored class nested in another. */
    public static class Nested implements Runnable {
        @Tap
        public void run() {
        }
    }

    /**
     * Redirects System.out into a buffer only while the proxy's handler prints.
     */
    private static String printStats(Object service) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            ((TapTime) Proxy.getInvocationHandler(service)).printStats();
        } finally {
            // Restored in finally so a failed print cannot leave standard output redirected for
            // later tests.
            System.setOut(out);
        }
        return captured.toString();
    }

    /** The lines that printStats prints for the method with this name and descriptor. */
    private static String entry(String stats, String method) {
        // Takes text from the first match of the name and descriptor up to the next "Method  :"
        // header, so overloads such as "greet (Ljava/lang/String;)" and "greet
        // (Ljava/lang/String;I)" are checked apart.
        return stats.substring(stats.indexOf(method)).split("Method  :")[0];
    }

    @Test
    public void getInstanceCountsTappedCallsOnTheRealObject() {
        Service service = (Service) TapTime.getInstance(ServiceImpl.class);
        assertEquals("Hello Ann", service.greet("Ann"));
        assertEquals("Hello Ann", service.greet("Ann"));
        assertEquals("Hello Bob Bob", service.greet("Bob", 2));
        assertEquals(5, service.add(2, 3));
        String stats = printStats(service);
        assertTrue(entry(stats, "greet (Ljava/lang/String;)").contains("[Call count:2]"));
        assertTrue(entry(stats, "greet (Ljava/lang/String;I)").contains("[Call count:1]"));
        assertFalse(stats.contains(" add ("));
        // With the flag set, Thread.sleep throws at once and clears it; the test requires
        // InterruptedException itself to reach the caller.
        Thread.currentThread().interrupt();
        try {
            service.pause(1);
            fail();
        } catch (InterruptedException expected) {
        }
        Runnable nested = (Runnable) TapTime.getInstance(Nested.class);
        nested.run();
        assertTrue(printStats(nested).contains("[Call count:1]"));
        assertNull(TapTime.getInstance(Integer.class));
    }

    @Test
    public void printStatsShowsDescriptionsAndTimes() throws InterruptedException {
        Service service = (Service) TapTime.getInstance(ServiceImpl.class);
        for (int i = 0; i < 3; i++) {
            service.pause(20);
        }
        String stats = printStats(service);
        assertTrue(stats.contains("Monitor :Example service"));
        assertTrue(stats.contains("[Description:Greets by name]"));
        assertFalse(stats.contains("Sleeps the given milliseconds"));
        Matcher times = Pattern.compile("\\[Avg time  :([\\d.]+)ms\\]\\s+\\[Total time:([\\d.]+)ms\\]")
                .matcher(entry(stats, "pause (J)V"));
        assertTrue(times.find());
        double total = Double.parseDouble(times.group(2));
        // Three 20 ms pauses give at least 60 ms; the average must equal total / 3, e.g. 61.5 ms
        // gives 20.5 ms.
        assertTrue(total >= 60);
        assertEquals(total / 3, Double.parseDouble(times.group(1)), 0.01);
    }
}
