/*
 * Static string helpers. The two byte conversions both use UTF-8, so text converted by
 * stringToByteArray comes back through byteArrayToString whatever the platform's default charset
 * is.
 */
package com.ixrilix.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Gives defaultValue for a null or non-numeric string.
	 */
	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Overflow such as "2147483648" and padded input such as " 12" also land here, because
			// Integer.parseInt neither widens nor trims.
			return defaultValue;
		}
	}

	public static String combinePath(String dirName, String fileName) {
		// The result uses the platform separator; a null dirName yields just fileName.
		return new File(dirName, fileName).getPath();
	}

	public static String getNewLine() {
		return System.lineSeparator();
	}

	public static byte[] stringToByteArray(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String byteArrayToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
