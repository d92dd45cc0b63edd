/*
 * Reads and writes the visitor-ID cookie and the cookie-mapping mask for one HTTP exchange, with
 * static twins that take the request or response directly. machineId and cookieDomain are static
 * and shared by every caller, so initialize must run once before any constructor or method call,
 * or that call throws ConfigurationException. Instance methods read from the snapshot a
 * CookieProcessor takes at construction, while static ones scan the request's cookies on each
 * call.
 */
package com.ixrilix.cookie;

import com.ixrilix.configuration.ConfigurationException;
import com.ixrilix.utils.StringUtil;
import com.ixrilix.utils.UniqueNumberGenerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CookieManager {
	private static Log log = LogFactory.getLog(CookieManager.class);	
	
	// cookie processor used for request & response
	private CookieProcessor cookieProcessor;
	
	// global static machineId used for id generation, set from configuration.
	private static int machineId;
	// global default machine id
	public static final int DEFAULT_MACHINE_ID = 999;
	
	// global static cookieDomain used for cookie generation, set from configuration.
	private static String cookieDomain;
	
	/**
	 * To initialize some global static objects before usage
	 */
	public static void initialize(String serverId, String domain){
		// StringUtil.parseInt is given DEFAULT_MACHINE_ID as its default value for serverId.
		machineId = StringUtil.parseInt(serverId, DEFAULT_MACHINE_ID);
		cookieDomain = domain;
		
		log.info(String.format("CookieManager init: machineId:%d; cookieDomain:%s", machineId, cookieDomain));
	}
	
	public CookieManager(HttpServletRequest httpRequest, HttpServletResponse httpResponse){
		assertInitialize();
		cookieProcessor = new CookieProcessor(httpRequest, httpResponse);
	}
	
	private static void assertInitialize() {
		// A machineId of 0 counts as not initialized, since 0 is the static field's initial value.
		if (0 == machineId || StringUtil.isNullOrEmpty(cookieDomain)) {
			throw new ConfigurationException("machineId or cookieDomain not be found." +
					"Please call initialize() before first use.");
		}	
	}
	
	public String getValueByName(String cookieName) {
		assertInitialize();
		
		if (StringUtil.isNullOrEmpty(cookieName)) return null;
		return cookieProcessor.getCookie(cookieName);
	}
	
	public static String getValueByNameStatic(String cookieName, HttpServletRequest httpRequest){
		assertInitialize();
		
		if (StringUtil.isNullOrEmpty(cookieName)) return null;
		return CookieProcessor.getCookieStatic(cookieName, httpRequest);
	}
	
	/**
	 * 获取访客ID，如果不存在,则生成一个并写入cookie
	 */
	public long getVisitorId(){
		assertInitialize();
		
		// The cookie is written only when it was missing or not a valid long. A parseable existing
		// ID is returned unchanged, and its cookie is not refreshed.
		boolean isExistVisitorId = false;
		long lVisitorId = 0;
		String sVisitorId = cookieProcessor.getCookie(CookieConstants.VISITOR_ID);
		if(null != sVisitorId) { 
			try{
				lVisitorId = Long.parseLong(sVisitorId);
				isExistVisitorId = true;
			}catch(NumberFormatException e){
				// A malformed value such as "abc" is replaced by a freshly generated ID instead of
				// failing the request.
				lVisitorId = UniqueNumberGenerator.getInstance(machineId).next();
			}
		}else{
			lVisitorId = UniqueNumberGenerator.getInstance(machineId).next();
		}
		if (!isExistVisitorId){
			sVisitorId = String.valueOf(lVisitorId);
			// Written with a one-year lifetime on the shared cookieDomain and path /, so later
			// requests reuse this ID.
			cookieProcessor.setCookie(CookieConstants.VISITOR_ID, sVisitorId, cookieDomain, CookieConstants.COOKIE_EXPIRES_YEAR);
		}	
		return lVisitorId;
	}
	
	public static long getVisitorIdStatic(HttpServletRequest httpRequest, HttpServletResponse httpResponse){
		assertInitialize();
		
		boolean isExistVisitorId = false;
		long lVisitorId = 0;
		// Unlike the instance version, this lookup matches the cookie name case-insensitively.
		String sVisitorId = CookieProcessor.getCookieStatic(CookieConstants.VISITOR_ID, httpRequest);
		if(null != sVisitorId) { 
			try{
				lVisitorId = Long.parseLong(sVisitorId);
				isExistVisitorId = true;
			}catch(NumberFormatException e){
				lVisitorId = UniqueNumberGenerator.getInstance(machineId).next();
			}
		}else{
			lVisitorId = UniqueNumberGenerator.getInstance(machineId).next();
		}
		if (!isExistVisitorId){
			sVisitorId = String.valueOf(lVisitorId);
			CookieProcessor.setCookieStatic(CookieConstants.VISITOR_ID, sVisitorId, cookieDomain, CookieConstants.COOKIE_EXPIRES_YEAR, httpResponse);
		}	
		return lVisitorId;
	}
	
	public int getCkmp(){
		assertInitialize();
		
		// Stays 0 when the cookie is missing or unparseable, so callers see no mapping flags set.
		int iCkmp = 0;
		String sCkmp = cookieProcessor.getCookie(CookieConstants.COOKIE_MAPPING_MASK);
		if (null != sCkmp) {
			try{
				iCkmp = Integer.parseInt(sCkmp);
			}catch(NumberFormatException e) {
				log.error(String.format("Parse cookie ckmp error: %s", e.toString()));
			}
		}
		return iCkmp;
	}
	
	public static int getCkmpStatic(HttpServletRequest httpRequest) {
		assertInitialize();
		
		int iCkmp = 0;
		String sCkmp = CookieProcessor.getCookieStatic(CookieConstants.COOKIE_MAPPING_MASK, httpRequest);
		if (null != sCkmp) {
			try{
				iCkmp = Integer.parseInt(sCkmp);
			}catch(NumberFormatException e) {
				log.error(String.format("Parse cookie ckmp error: %s", e.toString()));
			}
		}
		return iCkmp;
	}
	
	public void setCkmp(int iCkmp){
		assertInitialize();
		
		String sCkmp = String.valueOf(iCkmp);
		// The mask cookie lives for one month, shorter than the visitor ID's one year.
		cookieProcessor.setCookie(CookieConstants.COOKIE_MAPPING_MASK, sCkmp, cookieDomain, CookieConstants.COOKIE_EXPIRES_MONTH);
	}
	
	public static void setCkmpStatic(int iCkmp, HttpServletResponse httpResponse){
		assertInitialize();
		
		String sCkmp = String.valueOf(iCkmp);
		CookieProcessor.setCookieStatic(CookieConstants.COOKIE_MAPPING_MASK, sCkmp, cookieDomain, CookieConstants.COOKIE_EXPIRES_MONTH, httpResponse);
	}
}
