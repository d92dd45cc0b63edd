/*
 * Tests BinaryFileStream: open returns -1 for a path it cannot open and 0 when it opens or creates
 * the file, and data written reads back unchanged from the same stream. Tests that write first
 * delete their data directory, so no earlier file content can reach the reads.
 */
package com.ixrilix.test;

import com.ixrilix.dataprocess.BinaryFileStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

public class BinaryFileStreamTest {

	@Test
	public void testOpenNonExistentDriverFailure() throws InterruptedException {
		// Runs only where the OS name contains "WIN"; elsewhere the test passes without checking
		// anything.
		if (System.getProperty("os.name").toUpperCase().indexOf("WIN") != -1) {
			String path = "z:/nonexistent";
			BinaryFileStream stream = new BinaryFileStream();
			Assert.assertTrue("should not open path for nonexistent drive",
					stream.open(path) == -1);
		}
	}

	@Test
	public void testCreateFileIfNotExist() {
		String path = "C:/nonexistent";
		File file = null;
		try {
			file = new File(path);
			// Deleted first so the first open must create the file; the second open then covers a
			// file that already exists.
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		BinaryFileStream stream = new BinaryFileStream();
		Assert.assertTrue("should create file if not exist",
				(stream.open(path) == 0) && (file.exists() == true));
		stream.close();

		Assert.assertTrue("should be able to open an existing file",
				(stream.open(path) == 0) && (file.exists() == true));
		stream.close();
	}

	@Test
	public void testWriteBinaryString() {
		String dirName = "testdata/binaryfilestream";
		String fileName = "binarydata.dat";
		try {
			FileUtils.deleteDirectory(new File(dirName));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		BinaryFileStream stream = new BinaryFileStream(dirName, fileName);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteArrayOutputStream);

		String expected = "";
		int MAX_DATA_SIZE = 100;
		int[] data = new int[MAX_DATA_SIZE];
		for (int i = 0; i < MAX_DATA_SIZE; ++i) {
			data[i] = i;
		}
		try {
			// write integer array to binary data with UTF-8 String format
			for (int i = 0; i < MAX_DATA_SIZE; ++i) {
				output.writeInt(data[i]);
			}
			// 100 ints written big-endian make 400 bytes, each below 0x80 because the values are 0
			// to 99, so decoding as UTF-8 yields one char per byte and expected.length() is 400.
			expected = new String(byteArrayOutputStream.toByteArray(), "UTF8");
			stream.write(expected);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// read the written string back
		String actual = stream.read(expected.length());
		// Once all data is consumed, a further read returns an empty string.
		Assert.assertEquals("nothing is left to read", "", stream.read(4));
		stream.close();

		Assert.assertTrue("Binary data content shoud be same",
				expected.equals(actual));

	}

	@Test
	public void testWriteInteger() throws IOException {
		String dirName = "testdata/binaryfilestream";
		String fileName = "binarydata.dat";
		try {
			FileUtils.deleteDirectory(new File(dirName));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		BinaryFileStream stream = new BinaryFileStream(dirName, fileName);
		int v = 123456;
		// Written and read back on the same stream object, without closing or reopening it in
		// between.
		stream.writeInt(v);
		int result = stream.readInt();
		stream.close();

		Assert.assertTrue("Should be able to write and read the integer",
				result == v);
	}
}
