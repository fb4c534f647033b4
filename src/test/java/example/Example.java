package example;

import java.lang.reflect.Proxy;
import taptime.TapTime;

/**
 * Monitors a ServiceImpl, calls each of its methods more than once and prints the stats.
 */
public class Example {

    /**
     * Runs the example.
     * @param args not used.
     * @throws InterruptedException when a pause is interrupted.
     */
    public static void main(String[] args) throws InterruptedException {
        Service service = (Service) TapTime.getInstance(ServiceImpl.class);
        for (int i = 0; i < 3; i++) {
            // greet("Bob", 0) returns plain "Hello". add is untapped, so its three calls never
            // appear in the printed stats.
            System.out.println(service.greet("Ann") + ", " + service.greet("Bob", i) + ", " + service.add(i, i));
            service.pause(10);
        }
        ((TapTime) Proxy.getInvocationHandler(service)).printStats();
    }
}
