/*
 * Wraps one request/response pair for cookie access. The constructor copies the request's cookies
 * into a map once, so instance reads see only incoming values: a cookie set through setCookie on
 * the same instance is not visible to getCookie. The static variants work on a request or response
 * passed in and keep no state.
 */
package com.ixrilix.cookie;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieProcessor {
	
	//内部维护的cookie
	private HashMap<String, String> mapCookie = new HashMap<String, String>();
	private HttpServletRequest request;
	private HttpServletResponse response;
	private int counter;
	
	public CookieProcessor(HttpServletRequest httpRequest, HttpServletResponse httpResponse){
		request = httpRequest;
		response = httpResponse;
		counter = 0;
		
		initCookie(request);
	}

	/*
	 * 获取全部cookie, 转换为HashMap存储
	 */
	private void initCookie(HttpServletRequest httpRequest){
		Cookie[] cookies = httpRequest.getCookies();
		
		if(null != cookies) {
			for(Cookie cookie : cookies) {
				// When two cookies share a name, the later one in the array overwrites the
				// earlier.
				mapCookie.put(cookie.getName(), cookie.getValue());
			}
		}
	}
	
	/*
	 * 获取指定cookie
	 */
	public String getCookie(String cookieName) {
		return mapCookie.get(cookieName);
	}
	
	/*
	 * 获取指定cookie - 静态
	 */
	public static String getCookieStatic(String cookieName, HttpServletRequest httpRequest){
		Cookie[] cookies = httpRequest.getCookies();
		
		if(null != cookies) {
			for(Cookie cookie : cookies) {
				// Returns the first match, ignoring case.
				if (cookieName.equalsIgnoreCase(cookie.getName()))
				{
					return cookie.getValue();
				}
			}
		}
		
		return null;
	}
	
	public void setCookie(String name, String value, String domain, int expires) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(expires);
		cookie.setDomain(domain);
		// Path / makes the cookie apply to every path on the domain.
		cookie.setPath("/");
		
		response.addCookie(cookie);
		// counter counts cookies added to the response through this instance, deletions included;
		// the static methods do not change it.
		++counter;
	}
	
	public static void setCookieStatic(String name, String value, 
			String domain, int expires, HttpServletResponse httpResponse){
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(expires);
		cookie.setDomain(domain);
		cookie.setPath("/");
		
		httpResponse.addCookie(cookie);
	}
	
	public void delCookie(String name, String domain) {
		Cookie cookie = new Cookie(name, null);
		// Max age 0 tells the browser to drop the cookie at once.
		cookie.setMaxAge(0);
		// must match the domain and path the cookie was set with
		if (domain != null) cookie.setDomain(domain);
		cookie.setPath("/");
		response.addCookie(cookie);
		++counter;
	}
	
	public static void delCookie(String name, String domain, HttpServletResponse httpResponse){
		Cookie cookie = new Cookie(name, null);
		cookie.setMaxAge(0);
		if (domain != null) cookie.setDomain(domain);
		cookie.setPath("/");
		httpResponse.addCookie(cookie);
	}
	
	public int getCookieCounter(){
		return counter;
	}
	

}
