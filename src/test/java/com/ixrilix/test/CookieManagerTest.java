package com.ixrilix.test;

import com.ixrilix.cookie.CookieManager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.easymock.EasyMock;

/**
 * Each test builds mocked requests after CookieManager.initialize has run in setUp.
 */
public class CookieManagerTest extends TestCase {

	public CookieManagerTest(String name) {
		super(name);
	}

	public void setUp() {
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
		
		// anyTimes() is needed because both the instance call and the static call read the cookies
		// from the same mock.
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
		// Extra cookies are included so that the V lookup must pick out its own cookie by name.
		Cookie[] reqCookies = new Cookie[3];
		reqCookies[0] = new Cookie("V", "1234567890123456");
		reqCookies[1] = new Cookie("mbcap", "m");
		reqCookies[2] = new Cookie("cpcap", "c");
		
		EasyMock.expect(request.getCookies()).andReturn(reqCookies).anyTimes();
		EasyMock.replay(request);
		CookieManager cookieManager = new CookieManager(request, response);
		
		// The instance result and the static result must agree; the V value is read as a decimal
		// long.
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
	}
	
	
}
