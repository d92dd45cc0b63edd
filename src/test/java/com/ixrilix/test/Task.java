/*
 * Runnable that reads one configuration setting every 15 ms until its thread is interrupted,
 * counting failed reads in errors, a static counter shared by all Task instances.
 */
package com.ixrilix.test;

import com.ixrilix.configuration.ConfigurationManager;

class Task implements Runnable {
	static int errors = 0;
	String nodeName = null;

	public Task(String nodeName) {
		this.nodeName = nodeName;
	}

	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		try {
			while (!thisThread.isInterrupted()) {
				try {
					// 读取配置数据
					ConfigurationManager.getAppSetting(this.nodeName);
				} catch (Exception e) {
					synchronized (Task.class) {
						errors++;
					}
				}
				Thread.sleep(15);
			}
		} catch (InterruptedException e) {
		}
	}
}
