/*
 * Tests cookie handling with EasyMock request and response mocks: reading the visitor id and ckmp
 * through CookieManager's instance and static methods, which must agree, writing ckmp and new
 * visitor ids as cookies, deleting a cookie, the spread of generated visitor ids, and the error
 * raised before initialize. setUp initializes CookieManager before every test with the domain that
 * written cookies are checked against.
 */
package com.ixrilix.test;

import com.ixrilix.configuration.ConfigurationException;
import com.ixrilix.cookie.CookieManager;
import com.ixrilix.cookie.CookieProcessor;
import com.ixrilix.utils.UniqueNumberGenerator;

import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.util.GregorianCalendar;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;

public class CookieManagerTest extends TestCase {

	public CookieManagerTest(String name) {
		super(name);
	}

	public void setUp() {
		// The second argument is the domain that the cookies written in testSetCkmp are expected
		// to carry.
		CookieManager.initialize("123", "localhost");
	}

	public void tearDown() {

	}

	public void testGetByName() {
		HttpServletRequest request = EasyMock
				.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock
				.createMock(HttpServletResponse.class);
		Cookie[] reqCookies = new Cookie[1];
		reqCookies[0] = new Cookie("V", "1234567890123456");
		
		// anyTimes lets both the instance and the static lookup read cookies from the same mock.
		EasyMock.expect(request.getCookies()).andReturn(reqCookies).anyTimes();
		EasyMock.replay(request);
		CookieManager cookieManager = new CookieManager(request, response);
		
		String visitorId3 = cookieManager.getValueByName("V");
		String visitorId4 = CookieManager.getValueByNameStatic("V", request);
		assertEquals("V is not euqal", "1234567890123456", visitorId3);
		assertEquals("V is not euqal", "1234567890123456", visitorId4);
	}
	
	public void testGetVisitorID() {
		HttpServletRequest request = EasyMock
				.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock
				.createMock(HttpServletResponse.class);
		Cookie[] reqCookies = new Cookie[3];
		// The extra cookies sit beside V so the lookup has to select by name.
		reqCookies[0] = new Cookie("V", "1234567890123456");
		reqCookies[1] = new Cookie("mbcap", "m");
		reqCookies[2] = new Cookie("cpcap", "c");
		
		EasyMock.expect(request.getCookies()).andReturn(reqCookies).anyTimes();
		EasyMock.replay(request);
		CookieManager cookieManager = new CookieManager(request, response);
		
		long visitorId1 = cookieManager.getVisitorId();
		long visitorId2 = CookieManager.getVisitorIdStatic(request, response);
		assertEquals("V is not euqal", 1234567890123456L, visitorId1);
		assertEquals("V is not euqal", 1234567890123456L, visitorId2);
		assertEquals("V is not euqal", visitorId1, visitorId2);
	}
	
	public void testGetCkmp() {
		HttpServletRequest request = EasyMock
				.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock
				.createMock(HttpServletResponse.class);
		Cookie[] reqCookies = new Cookie[3];
		reqCookies[0] = new Cookie("ckmp", "1");
		reqCookies[1] = new Cookie("mbcap", "m");
		reqCookies[2] = new Cookie("cpcap", "c");
		EasyMock.expect(request.getCookies()).andReturn(reqCookies).anyTimes();
		EasyMock.replay(request);
		
		CookieManager cookieManager = new CookieManager(request, response);
		int ckmp1= cookieManager.getCkmp();
		int ckmp2= CookieManager.getCkmpStatic(request);
		assertEquals("Ckmp is not euqal", 1, ckmp1);
		assertEquals("Ckmp is not euqal", ckmp1, ckmp2);
	}
	
	public void testSetCkmp() {
		HttpServletRequest request = EasyMock.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock.createMock(HttpServletResponse.class);
		Capture<Cookie> cookies = EasyMock.newCapture(CaptureType.ALL);
		// With no request cookies, addCookie is expected exactly twice, once from the instance
		// setter and once from the static one; verify fails on any other count.
		EasyMock.expect(request.getCookies()).andReturn(null).anyTimes();
		response.addCookie(EasyMock.capture(cookies));
		EasyMock.expectLastCall().times(2);
		EasyMock.replay(request, response);

		new CookieManager(request, response).setCkmp(5);
		CookieManager.setCkmpStatic(6, response);
		EasyMock.verify(response);
		for (int i = 0; i < 2; i++) {
			Cookie cookie = cookies.getValues().get(i);
			assertEquals("ckmp", cookie.getName());
			// Captures keep call order, so the first cookie holds 5 and the second 6; max age 30 *
			// 86400 is 2592000 seconds.
			assertEquals(String.valueOf(5 + i), cookie.getValue());
			assertEquals("localhost", cookie.getDomain());
			assertEquals("/", cookie.getPath());
			assertEquals(30 * 86400, cookie.getMaxAge());
		}
	}

	/**
	 * No V cookie, and a non-numeric one: each gets a new id, written back for a year.
	 */
	public void testNewVisitorId() {
		HttpServletRequest noCookie = EasyMock.createMock(HttpServletRequest.class);
		HttpServletRequest badCookie = EasyMock.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock.createMock(HttpServletResponse.class);
		Capture<Cookie> cookies = EasyMock.newCapture(CaptureType.ALL);
		EasyMock.expect(noCookie.getCookies()).andReturn(null).anyTimes();
		// A non-numeric V value must be handled like a missing cookie and get a new id.
		EasyMock.expect(badCookie.getCookies()).andReturn(new Cookie[] { new Cookie("V", "abc") }).anyTimes();
		response.addCookie(EasyMock.capture(cookies));
		EasyMock.expectLastCall().times(2);
		EasyMock.replay(noCookie, badCookie, response);

		long visitorId1 = new CookieManager(noCookie, response).getVisitorId();
		long visitorId2 = CookieManager.getVisitorIdStatic(badCookie, response);
		assertTrue(visitorId1 != visitorId2);
		assertEquals(String.valueOf(visitorId1), cookies.getValues().get(0).getValue());
		assertEquals(String.valueOf(visitorId2), cookies.getValues().get(1).getValue());
		for (Cookie cookie : cookies.getValues()) {
			assertEquals("V", cookie.getName());
			// 365 * 86400 is 31536000 seconds.
			assertEquals(365 * 86400, cookie.getMaxAge());
		}
	}

	/**
	 * Visitor ids carry machine and sequence above the milliseconds since 2007-2-1; the sequence
	 * must wrap before it reaches the next machine's range.
	 */
	public void testVisitorIdSequenceStaysInMachineRange() {
		UniqueNumberGenerator generator = UniqueNumberGenerator.getInstance(123);
		long base = new GregorianCalendar(2007, 1, 1).getTimeInMillis();
		long low = Long.MAX_VALUE;
		long high = Long.MIN_VALUE;
		// 2 * Short.MAX_VALUE is 65534 ids, about twice the allowed spread, so a sequence that
		// kept counting without wrapping would push high - low past the bound.
		for (int i = 0; i < 2 * Short.MAX_VALUE; i++) {
			long timeSpan = System.currentTimeMillis() - base;
			// Subtracting the elapsed milliseconds and dividing by Integer.MAX_VALUE leaves the
			// part of the id above the time.
			long machineAndSequence = (generator.next() - timeSpan) / Integer.MAX_VALUE;
			low = Math.min(low, machineAndSequence);
			high = Math.max(high, machineAndSequence);
		}
		assertTrue(high - low < Short.MAX_VALUE);
	}

	public void testDelCookie() {
		HttpServletRequest request = EasyMock.createMock(HttpServletRequest.class);
		HttpServletResponse response = EasyMock.createMock(HttpServletResponse.class);
		Capture<Cookie> cookie = EasyMock.newCapture();
		// Expected once, without anyTimes; the test reads the captured cookie directly and does
		// not call verify.
		EasyMock.expect(request.getCookies()).andReturn(null);
		response.addCookie(EasyMock.capture(cookie));
		EasyMock.replay(request, response);

		new CookieProcessor(request, response).delCookie("V", "localhost");
		assertEquals("V", cookie.getValue().getName());
		// A deletion is written as a cookie with max age 0 and path "/".
		assertEquals(0, cookie.getValue().getMaxAge());
		assertEquals("/", cookie.getValue().getPath());
	}

	public void testUseBeforeInitialize() throws Exception {
		// A class loader of its own gives CookieManager before any initialize, whatever ran before.
		URLClassLoader loader = (URLClassLoader) getClass().getClassLoader();
		Class<?> fresh = new URLClassLoader(loader.getURLs(), ClassLoader.getPlatformClassLoader())
				.loadClass(CookieManager.class.getName());
		try {
			// The parameter type must come from the same fresh loader, or getMethod would not
			// match the signature.
			Class<?> requestClass = fresh.getClassLoader().loadClass(HttpServletRequest.class.getName());
			fresh.getMethod("getCkmpStatic", requestClass).invoke(null, (Object) null);
			fail("getCkmpStatic before initialize");
		} catch (InvocationTargetException e) {
			// Reflection wraps the thrown exception; names are compared because the fresh loader's
			// ConfigurationException is a different class object from the one imported here.
			assertEquals(ConfigurationException.class.getName(), e.getCause().getClass().getName());
		}
	}
	
	
}
