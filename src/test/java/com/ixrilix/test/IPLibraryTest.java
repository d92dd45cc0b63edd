/*
 * Tests IPLibrary lookups after loading range files. In these files the first line gives a range
 * count, and each further line gives a tab-separated start and end address, four numbers and a
 * description. Lookups take a numeric or dotted address and return null outside every loaded
 * range.
 */
package com.ixrilix.test;

import com.ixrilix.common.IPDetail;
import com.ixrilix.common.IPLibrary;
import com.ixrilix.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class IPLibraryTest {
	@Before
	public void setUp() throws Exception {
		String fileName = StringUtil.combinePath(new File(".")
				.getCanonicalPath(), "unittest/testdata/IPDetails.txt");
		IPLibrary.setUp(fileName);
	}

	@Test
	public void testGetIPDetailSuccess() {
		IPDetail detail = IPLibrary.getIPDetail(16842752L);
		Assert.assertTrue("should get ip detail info success.", detail != null);
		Assert.assertEquals(detail.description, "中国福建省");
		Assert.assertEquals("保留地址", IPLibrary.getIPDetail("203.0.113.78").description);
		Assert.assertNull("outside every range", IPLibrary.getIPDetail(16843008L));
	}

	@Test
	public void testMissingFile() {
		Assert.assertFalse(IPLibrary.setUp("unittest/testdata/missing.txt"));
		// setUp has already loaded the real file, so this null shows that a failed load leaves no
		// earlier ranges behind.
		Assert.assertNull(IPLibrary.getIPDetail(16842752L));
	}

	@Test
	public void testShortAndMalformedFiles() throws IOException {
		File file = new File("testdata/IPDetails.txt");
		// The count line promises more ranges than follow.
		FileUtils.writeStringToFile(file, "3\n16777216\t16777471\t0\t0\t0\t0\tA\n", "UTF-8");
		Assert.assertTrue(IPLibrary.setUp(file.getPath()));
		Assert.assertEquals("A", IPLibrary.getIPDetail(16777216L).description);
		Assert.assertNull(IPLibrary.getIPDetail(3405803776L));

		FileUtils.writeStringToFile(file, "1\nx\t16777471\t0\t0\t0\t0\tA\n", "UTF-8");
		Assert.assertFalse(IPLibrary.setUp(file.getPath()));
	}
}
