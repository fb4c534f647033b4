package example;

/**
 * The interface through which the example uses its monitored instance.
 */
public interface Service {
    /**
     * @param name who is greeted.
     * @return the greeting.
     */
    String greet(String name);

    /**
     * @param name who is greeted.
     * @param times how often the name is said.
     * @return the greeting.
     */
    String greet(String name, int times);

    /**
     * @param millis how long to sleep.
     * @throws InterruptedException when the sleep is interrupted.
     */
    void pause(long millis) throws InterruptedException;

    /**
     * @param a the first term.
     * @param b the second term.
     * @return the sum.
     */
    int add(int a, int b);
}
