package com.ixrilix.test;

import com.ixrilix.common.IPDetail;
import com.ixrilix.common.IPLibrary;
import com.ixrilix.utils.StringUtil;

import java.io.File;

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
		Assert.assertNull(IPLibrary.getIPDetail(16842752L));
	}
}
