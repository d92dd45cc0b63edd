/*
 * Tests IPUtil's dotted-address conversion and its client-address lookup. The lookup runs against
 * EasyMock request mocks, which fail on any header read not recorded before replay.
 */
package com.ixrilix.test;

import com.ixrilix.utils.IPUtil;

import javax.servlet.http.HttpServletRequest;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class IPUtilsTest {

	@Test
	public void convertIPToLongTest() {

		String ip = "203.0.113.78";

		long x = IPUtil.convertIPToLong(ip);

		// 203×2^24 + 0×2^16 + 113×2^8 + 78 = 3405803854.
		long y = Long.parseLong("3405803854");

		Assert.assertTrue(x == y);
	}

	@Test
	public void getIpAddressTest() {

		HttpServletRequest request = EasyMock.createMock(HttpServletRequest.class);
		// Every proxy header is empty, so getRemoteAddr is the fallback; x-forwarded-for is
		// recorded twice, which allows two reads of it.
		EasyMock.expect(request.getHeader("x-forwarded-for")).andReturn("");
		EasyMock.expect(request.getHeader("Proxy-Client-IP")).andReturn("");
		EasyMock.expect(request.getHeader("WL-Proxy-Client-IP")).andReturn("");
		EasyMock.expect(request.getHeader("x-forwarded-for")).andReturn("");
		EasyMock.expect(request.getRemoteAddr()).andReturn("1.10.11.0");
		EasyMock.replay(request);
		String ip = IPUtil.getIpAddress(request);
		Assert.assertEquals("1.10.11.0", ip);
	}

	@Test
	public void getForwardedIpAddressTest() {
		HttpServletRequest request = EasyMock.createMock(HttpServletRequest.class);
		// Only this header is recorded, so a non-empty x-forwarded-for must end the lookup.
		EasyMock.expect(request.getHeader("x-forwarded-for")).andReturn("203.0.113.78");
		EasyMock.replay(request);
		Assert.assertEquals("203.0.113.78", IPUtil.getIpAddress(request));
	}
}
