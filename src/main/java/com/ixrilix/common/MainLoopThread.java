package com.ixrilix.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A thread that, once started, calls mainLoop() and sleeps its period, again and again, until
 * shutdown() or an InterruptedException ends it.
 */
public abstract class MainLoopThread extends Thread {
	private static Log log = LogFactory.getLog(MainLoopThread.class);

	private final int milliSecond;
	/**
	 * Volatile so that the loop sees a shutdown() made from another thread.
	 */
	private volatile boolean running = true;

	public MainLoopThread(int milliSecond) {
		this.milliSecond = milliSecond;
	}

	/**
	 * Asked before start(); a thread that answers false is not started.
	 */
	public boolean initialize() {
		return true;
	}

	public abstract void mainLoop() throws InterruptedException;

	@Override
	public void run() {
		try {
			while (running) {
				mainLoop();
				// Without an interrupt, shutdown takes effect only after this sleep, up to
				// milliSecond later.
				Thread.sleep(milliSecond);
			}
		} catch (InterruptedException e) {
			log.info(getClass().getName() + " interrupted.");
		}
	}

	/**
	 * Ends the loop after the current pass; with interrupt, a sleep in progress ends at once.
	 */
	public void shutdown(boolean interrupt) {
		running = false;
		if (interrupt) {
			interrupt();
		}
	}

	/**
	 * Checks isAlive every checkInterval ms and returns when the thread has exited or about
	 * timeout ms have passed, possibly one interval late.
	 */
	public void waitUntilExitOrTimeout(int timeout, int checkInterval) {
		long deadline = System.currentTimeMillis() + timeout;
		try {
			while (isAlive() && System.currentTimeMillis() < deadline) {
				Thread.sleep(checkInterval);
			}
		} catch (InterruptedException e) {
			// Keeps the caller's interrupt status instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
