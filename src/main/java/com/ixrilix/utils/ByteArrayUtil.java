package com.ixrilix.utils;

import java.nio.ByteBuffer;

/**
 * Store keys: a long as its 8 big-endian bytes, a string as its UTF-8 bytes.
 */
public final class ByteArrayUtil {

	private ByteArrayUtil() {
	}

	public static byte[] longToByteArray(long value) {
		// For example, 1 gives 00 00 00 00 00 00 00 01.
		return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
	}

	public static long byteArrayToLong(byte[] bytes) {
		// Reads the first eight bytes; a shorter array throws BufferUnderflowException.
		return ByteBuffer.wrap(bytes).getLong();
	}

	public static byte[] stringToByteArray(String s) {
		return StringUtil.stringToByteArray(s);
	}
}
