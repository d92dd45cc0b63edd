/*
 * Stand-in for groboutils-core 5's MultiThreadedTestRunner, which no registry here serves (see
 * README): runs each TestRunnable in its own thread, waits for all, and rethrows the first failure.
 */
package net.sourceforge.groboutils.junit.v1;

public class MultiThreadedTestRunner {
    private final TestRunnable[] runnables;

    public MultiThreadedTestRunner(TestRunnable[] runnables) {
        this.runnables = runnables;
    }

    public void runTestRunnables() throws Throwable {
        final Throwable[] failures = new Throwable[runnables.length];
        Thread[] threads = new Thread[runnables.length];
        for (int i = 0; i < runnables.length; i++) {
            final int index = i;
            threads[i] = new Thread(() -> {
                try {
                    runnables[index].runTest();
                } catch (Throwable t) {
                    failures[index] = t;
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            // Waits without limit. groboutils times out after about a day.
            thread.join();
        }
        for (Throwable failure : failures) {
            if (failure != null) {
                throw failure;
            }
        }
    }
}
