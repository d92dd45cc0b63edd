/*
 * Stands in for a Starfish client with an in-memory map keyed by the decoded text of each byte
 * key. Every set and get reports SUCCESS, and a key that was never set returns a null value.
 * Expirations are dropped, and close empties the map.
 */
package com.ixrilix.starfish;

import IxriLix.Data.Starfish.Client.GetOperationInfo;
import IxriLix.Data.Starfish.Core.OperationStatus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MockStarfish
 * 
 * 用内存中的HashMap模拟Starfish功能.
 * 
 */
public class MockStarfish {
	/**
	 * Charset name given to new String(byte[], String) when decoding keys.
	 */
	public static String UTF8_CHARACTER_ENCODING = "UTF8";

	private String connectionString;

	// here is the stored keys
	private HashMap<String, byte[]> map = new HashMap<String, byte[]>();

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public void open() {
		log.info("MockStarfish opened with connectionString:"
				+ this.connectionString);
	}

	public void close() {
		map.clear();
		log.info("MockStarfish closed.");
	}

	public OperationStatus set(byte[] key, byte[] value) {
		// If decoding fails, s stays the empty string, so every key that fails to decode shares
		// one entry.
		String s = "";
		try {
			s = new String(key, UTF8_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.error("MockStarfish set method got UnsupportedEncodingException.");
			log.error(e);
		}

		// Reads and writes hold the map's lock.
		synchronized (this.map) {
			map.put(s, value);
		}

		return OperationStatus.SUCCESS;
	}

	public OperationStatus set(byte[] key, byte[] value, int expiration) {
		// drop the expiration param
		return set(key, value);
	}

	public GetOperationInfo get(byte[] key) {
		String s = "";
		try {
			s = new String(key, UTF8_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			log.error("MockStarfish get method got UnsupportedEncodingException.");
			log.error(e);
		}

		GetOperationInfo result = new GetOperationInfo();
		synchronized (this.map) {
			// A missing key gives a null value, yet status below is still SUCCESS.
			result.value = map.get(s);
		}
		result.status = OperationStatus.SUCCESS;

		return result;
	}

	/**
	 * Always reports healthy, even after close.
	 */
	public boolean isHealthy() {
		return true;
	}

	private static Log log = LogFactory.getLog(MockStarfish.class);
}
