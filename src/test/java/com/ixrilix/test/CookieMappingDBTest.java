/*
 * Tests CookieMappingDB against a running Starfish server: a known mapping written and read back,
 * random VisitorInfoBlocks written through one handle and read through another, and disable,
 * re-enable and delete. The generators fill a block from one shared Random, and tearDown disposes
 * whichever handles a test opened.
 */
package com.ixrilix.test;

import com.ixrilix.common.Pair;
import com.ixrilix.starfish.cookiemapping.CookieMappingDB;
import com.ixrilix.starfish.cookiemapping.VisitorInfoBlock;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

public class CookieMappingDBTest extends TestCase {

	private Random random = new Random();
	private CookieMappingDB cookieMappingDB_1 = null;
	private CookieMappingDB cookieMappingDB_2 = null;

	public CookieMappingDBTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	public void tearDown() {
		if (null != this.cookieMappingDB_1) {
			this.cookieMappingDB_1.dispose();
		}
		if (null != this.cookieMappingDB_2) {
			this.cookieMappingDB_2.dispose();
		}
	}

	public void testGetSetCookieMapping()
			throws InvalidProtocolBufferException {
		// The known mapping for the fixed key read below is written first.
		String connection = "server=127.0.0.1;port=7778;"
				+ "username=starfish_user;password=YOUR_PASSWORD;database=ixrilix;"
				+ "table=cookie_mapping;command timeout=10000";
		cookieMappingDB_1 = new CookieMappingDB(connection, 10000);
		// A second handle reads what the first wrote, so each round trip goes through the server.
		cookieMappingDB_2 = new CookieMappingDB(connection, 10000);

		VisitorInfoBlock known = new VisitorInfoBlock();
		known.mapping.put("mltVid", 94276848353503572L);
		assertTrue(cookieMappingDB_1.setMappingBlock("6xApWYR4pq0=", known, 86400));
		VisitorInfoBlock res = cookieMappingDB_1.getMappingBlock("6xApWYR4pq0=");
		assertTrue(res.mapping.containsKey("mltVid"));
		// The Long from the map is unboxed for ==, so the value is compared, not the object.
		assertTrue(res.mapping.get("mltVid") == 94276848353503572L);

		for (int i = 0; i < 100; ++i) {
			String visitorId = getRandomString();
			VisitorInfoBlock testInput = generateVisitorInfoBlock();
			VisitorInfoBlock testOutput = null;
			cookieMappingDB_1.setMappingBlock(visitorId, testInput, 86400);
			testOutput = cookieMappingDB_2.getMappingBlock(visitorId);
			assertTrue(testInput.equals(testOutput));
		}
	}

	public void testDisableAndDelete() throws InvalidProtocolBufferException {
		cookieMappingDB_1 = new CookieMappingDB("server=127.0.0.1;port=7778;database=ixrilix;table=cookie_mapping", 10000);
		VisitorInfoBlock block = generateVisitorInfoBlock();
		assertTrue(cookieMappingDB_1.setMappingBlock("deleted", block, 0));

		// While disabled, reads return null and writes and deletes return false; after
		// re-enabling, the block written before is still there.
		cookieMappingDB_1.enableStarfish(false);
		assertNull(cookieMappingDB_1.getMappingBlock("deleted"));
		assertFalse(cookieMappingDB_1.setMappingBlock("deleted", new VisitorInfoBlock(), 0));
		assertFalse(cookieMappingDB_1.deleteMappingBlock("deleted"));
		cookieMappingDB_1.enableStarfish(true);
		assertEquals(block, cookieMappingDB_1.getMappingBlock("deleted"));

		// Delete succeeds once re-enabled, and the key then reads as null.
		assertTrue(cookieMappingDB_1.deleteMappingBlock("deleted"));
		assertNull(cookieMappingDB_1.getMappingBlock("deleted"));
		cookieMappingDB_1.dispose();
	}

	private VisitorInfoBlock generateVisitorInfoBlock() {
		VisitorInfoBlock ret = new VisitorInfoBlock();
		ret.version = 1;
		// The bound is drawn again at every check, so each map may stay empty; a repeated key
		// replaces the earlier entry.
		for (int i = 0; i < random.nextInt(10); i++) {
			ret.mapping.put(getRandomString(), getRandomLong());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.segments.put(getRandomString(), getRandomString());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.extendInfoes.put(getRandomString(), getRandomByteArray());
		}

		return ret;
	}

	public long getRandomLong() {
		Random rd = new Random(random.nextInt());
		return Math.abs(rd.nextLong());
	}

	public String getRandomString() {
		Random rd = new Random(random.nextInt());
		return String.valueOf(rd.nextInt());
	}

	public List<Pair<String, Long>> getRandomList() {
		List<Pair<String, Long>> ret = new ArrayList<Pair<String, Long>>();
		// The bound is at least 1 on every check, so the list always gets at least one pair and at
		// most nine.
		for (int i = 0; i < ((int) (random.nextInt(9))) + 1; i++) {
			Pair<String, Long> p = new Pair<String, Long>(getRandomString(),
					Long.valueOf(getRandomLong()));
			ret.add(p);
		}
		return ret;
	}

	public byte[] getRandomByteArray() {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		for (int i = 0; i < 10; i++) {
			// The cast keeps the low 32 bits and write keeps the low eight of those, giving ten
			// bytes.
			ret.write((int) getRandomLong());
		}
		return ret.toByteArray();
	}

}
