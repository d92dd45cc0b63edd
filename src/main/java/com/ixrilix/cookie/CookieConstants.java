/*
 * Shared cookie names, cookie lifetimes in seconds, and bit flags for the cookie-mapping mask.
 * Each mask constant is a distinct power of two, so several fit in one int, e.g. 1 | 4 gives 5,
 * and each is tested with bitwise AND.
 */
package com.ixrilix.cookie;

public interface CookieConstants {
	static final int COOKIE_EXPIRES_YEAR = 31536000; // one year, in seconds
	static final int COOKIE_EXPIRES_MONTH = 2592000; // one month
	static final String VISITOR_ID = "V";
	static final String COOKIE_MAPPING_MASK = "ckmp";
	static final int COOKIE_MAPPING_MASK_TANX = 1;
	static final int COOKIE_MAPPING_MASK_TENCENT = 2;
	static final int COOKIE_MAPPING_MASK_GOOGLE = 4;
	static final int COOKIE_MAPPING_MASK_ALLYES = 8;
	static final int COOKIE_MAPPING_MASK_SINA = 16;
	static final int COOKIE_MAPPING_MASK_ARTIMEDIA = 32;
	static final int COOKIE_MAPPING_MASK_IXRILIX_SSP = 64;
	static final int COOKIE_MAPPING_MASK_BAIDU = 128;
	static final int COOKIE_MAPPING_MASK_YOUKU = 256;
	static final int COOKIE_MAPPING_MASK_SOHU = 512;
	static final int COOKIE_MAPPING_MASK_KU6 = 1024;
}
