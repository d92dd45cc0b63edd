/*
 * Stand-in for groboutils-core 5's TestRunnable, which no registry here serves (see README).
 */
package net.sourceforge.groboutils.junit.v1;

/**
 * Unlike groboutils, this stub does not extend junit Assert.
 */
public abstract class TestRunnable {
    public abstract void runTest() throws Throwable;
}
