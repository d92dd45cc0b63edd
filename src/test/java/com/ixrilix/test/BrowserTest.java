/*
 * Checks that Browser.parseUserAgentString maps agent strings to constants whose string form is a
 * numeric code, that an unmatched agent falls back to UNKNOWN, and that parsing on two threads at
 * once never mixes up versions.
 */
package com.ixrilix.test;

import com.ixrilix.useragentutils.Browser;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;

public class BrowserTest {

	@Test
	public void testParseUserAgentString() {
		// Chrome's agent names Safari too; Chrome must win.
		Browser chrome = Browser.parseUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 "
				+ "(KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
		// CHROMEN is the constant's name as declared.
		Assert.assertEquals(Browser.CHROMEN, chrome);
		Assert.assertEquals("3031", chrome.toString());
		Assert.assertEquals("108", Browser.parseUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)").toString());
		// An agent with no recognised browser gives UNKNOWN rather than null.
		Assert.assertEquals(Browser.UNKNOWN, Browser.parseUserAgentString("curl/7.29.0"));
	}

	@Test
	public void testConcurrentVersions() throws InterruptedException {
		// Two threads parse IE 8 and IE 9 at once; each must read the version it parsed.
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			final int version = 8 + t;
			// Each thread captures its own final version, 8 or 9, and checks 100000 parses against
			// it.
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 100000; i++) {
					String code = Browser.parseUserAgentString("Mozilla/4.0 (compatible; MSIE " + version + ".0)").toString();
					// The expected code is "10" plus the version, so IE 8 gives "108", matching
					// the single-threaded case above.
					if (!code.equals("10" + version)) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		// Joining both threads before the assert makes sure all 200000 parses are counted.
		for (Thread thread : threads) {
			thread.join();
		}
		Assert.assertEquals(0, wrong.get());
	}
}
