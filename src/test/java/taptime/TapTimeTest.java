package taptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import example.Service;
import example.ServiceImpl;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class TapTimeTest {

    private static String printStats(Service service) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            ((TapTime) Proxy.getInvocationHandler(service)).printStats();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    /** The lines that printStats prints for the method with this name and descriptor. */
    private static String entry(String stats, String method) {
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
        assertNull(TapTime.getInstance(Integer.class));
    }
}
