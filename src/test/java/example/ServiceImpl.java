/*
 * Implements Service with two greetings, a sleep and an addition; the tests rely on the three @Tap
 * methods appearing in the stats, add being absent, and pause's description being hidden by
 * noDescription.
 */
package example;

import taptime.Monitor;
import taptime.Tap;

/**
 * The example's monitored class: three tapped methods and one untapped.
 */
@Monitor("Example service")
public class ServiceImpl implements Service {

    @Tap("Greets by name")
    public String greet(String name) {
        return "Hello " + name;
    }

    @Tap
    public String greet(String name, int times) {
        String greeting = "Hello";
        // Appends the name once per pass, so greet("Bob", 2) gives "Hello Bob Bob" and times of
        // zero or less gives "Hello".
        for (int i = 0; i < times; i++) {
            greeting += " " + name;
        }
        return greeting;
    }

    @Tap(value = "Sleeps the given milliseconds", noDescription = true)
    public void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public int add(int a, int b) {
        return a + b;
    }
}
