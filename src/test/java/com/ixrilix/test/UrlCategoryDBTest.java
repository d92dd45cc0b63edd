/*
 * Tests how UrlCategoryDB stores UrlCategoryBlock values and how UrlCategorySerializer handles the
 * format byte. The round-trip test writes random blocks through one UrlCategoryDB and reads them
 * through a second one on the same connection. Each equal result must therefore come from the
 * shared store, not from the writer's own object. Both DBs are fields so that tearDown can dispose
 * whichever ones a test created.
 */
package com.ixrilix.test;

import com.ixrilix.starfish.urlcategory.UrlCategoryBlock;
import com.ixrilix.starfish.urlcategory.UrlCategoryBlockVersion;
import com.ixrilix.starfish.urlcategory.UrlCategoryDB;
import com.ixrilix.starfish.urlcategory.UrlCategorySerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import junit.framework.TestCase;

public class UrlCategoryDBTest extends TestCase {

	private Random random = new Random();
	private UrlCategoryDB urlCategoryDB_1 = null;
	private UrlCategoryDB urlCategoryDB_2 = null;

	public UrlCategoryDBTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	public void tearDown() {
		if (null != urlCategoryDB_1)
			urlCategoryDB_1.dispose();
		if (null != urlCategoryDB_2)
			urlCategoryDB_2.dispose();
	}

	public void testGetSetUrlCategoryBlock() {
		String connection = "server=127.0.0.1;port=7778;username=starfish_user;password=PASSWORD_PLACEHOLDER;database=ixrilix;table=ct_url_category;command timeout=50000";
		urlCategoryDB_1 = new UrlCategoryDB(connection, 10000);
		urlCategoryDB_2 = new UrlCategoryDB(connection, 10000);
		for (int i = 0; i < 100; i++) {
			String url = getRandomUrl();
			System.out.println(url);
			UrlCategoryBlock testInput = generateUrlCategoryBlock();
			UrlCategoryBlock testOutput = null;
			assertTrue(urlCategoryDB_1.setUrlCategoryBlock(url,
					testInput, 60 * 60 * 24));
			testOutput = urlCategoryDB_2.getUrlCategoryBlock(url);
			assertTrue(testInput.equals(testOutput));
		}
	}

	public void testDeleteAndUnknownFormatByte() throws IOException {
		urlCategoryDB_1 = new UrlCategoryDB("server=127.0.0.1;port=7778;database=ixrilix;table=ct_url_category", 10000);
		UrlCategoryBlock block = generateUrlCategoryBlock();
		assertTrue(urlCategoryDB_1.setUrlCategoryBlock("http://deleted", block, 0));
		assertTrue(urlCategoryDB_1.deleteUrlCategoryBlock("http://deleted"));
		assertNull(urlCategoryDB_1.getUrlCategoryBlock("http://deleted"));
		// A second delete of the same key reports false, since nothing is left to remove.
		assertFalse(urlCategoryDB_1.deleteUrlCategoryBlock("http://deleted"));

		byte[] bytes = UrlCategorySerializer.serialize(block);
		// Overwriting the leading byte with V0's value makes deSerialize return an empty default
		// block, equal to new UrlCategoryBlock(), whatever the remaining bytes hold.
		bytes[0] = (byte) UrlCategoryBlockVersion.V0.getValue();
		UrlCategoryBlock empty = UrlCategorySerializer.deSerialize(bytes);
		assertEquals(0, empty.version);
		assertNull(empty.level);
		assertTrue(empty.keywords.isEmpty());
		assertEquals(new UrlCategoryBlock(), empty);
	}

	private UrlCategoryBlock generateUrlCategoryBlock() {
		UrlCategoryBlock ret = new UrlCategoryBlock();
		ret.version = 1;

		// random.nextInt(10) is drawn again on every check, so the count is not uniform over 0–9.
		// The loop stops at the first i at or above a fresh draw; for example, it stops at once
		// when the first draw is 0.
		for (int i = 0; i < random.nextInt(10); i++)
			ret.keywords.put(getRandomString(), getRandomInt());

		for (int i = 0; i < random.nextInt(10); i++)
			ret.categories.add(getRandomInt());

		ret.level = getRandomString();

		for (int i = 0; i < random.nextInt(10); i++)
			ret.extendInfoes.put(getRandomString(), getRandomByteArray());

		return ret;
	}

	public int getRandomInt() {
		Random rd = new Random(random.nextInt());
		return Math.abs(rd.nextInt());
	}

	private String getRandomString() {
		Random rd = new Random(random.nextInt());
		// Non-ASCII characters around the number make keys, levels and URLs exercise multibyte
		// text.
		return String.format("测试ABCDE[%s]123456测试", String.valueOf(rd.nextInt()));
	}

	private String getRandomUrl() {
		return String.format("http://%s", getRandomString());
	}

	public byte[] getRandomByteArray() {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so each call adds one byte and the array holds 10.
		for (int i = 0; i < 10; i++)
			ret.write(getRandomInt());

		return ret.toByteArray();
	}

}
