package com.ixrilix.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class IPUtil {

	private IPUtil() {
	}

	/**
	 * "203.0.113.78" gives 203 * 2^24 + 0 * 2^16 + 113 * 2^8 + 78 = 3405803854.
	 */
	public static long convertIPToLong(String ip) {
		long ret = 0;
		// Each part is shifted in by eight bits; a non-numeric part throws NumberFormatException.
		for (String part : StringUtils.split(ip, '.')) {
			ret = (ret << 8) + Long.parseLong(part.trim());
		}
		return ret;
	}

	/**
	 * The client's address behind proxies: x-forwarded-for, then Proxy-Client-IP, then
	 * WL-Proxy-Client-IP, then the peer address; an empty header counts as missing.
	 */
	public static String getIpAddress(HttpServletRequest request) {
		// The header value is returned whole, so a chain of proxies gives its comma-separated
		// list.
		String ip = request.getHeader("x-forwarded-for");
		if (StringUtil.isNullOrEmpty(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (StringUtil.isNullOrEmpty(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (StringUtil.isNullOrEmpty(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
}
