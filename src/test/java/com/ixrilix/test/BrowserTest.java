package com.ixrilix.test;

import com.ixrilix.useragentutils.Browser;

import org.junit.Assert;
import org.junit.Test;

public class BrowserTest {

	@Test
	public void testParseUserAgentString() {
		// Chrome's agent names Safari too; Chrome must win.
		Browser chrome = Browser.parseUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 "
				+ "(KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
		Assert.assertEquals(Browser.CHROMEN, chrome);
		Assert.assertEquals("3031", chrome.toString());
		Assert.assertEquals("108", Browser.parseUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)").toString());
		Assert.assertEquals(Browser.UNKNOWN, Browser.parseUserAgentString("curl/7.29.0"));
	}
}
