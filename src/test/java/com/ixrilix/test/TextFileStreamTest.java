/*
 * Tests how TextFileStream opens, creates, writes and reads files; open returns 0 on success and
 * -1 on failure. Several tests delete their target first so that each run starts without the file.
 */
package com.ixrilix.test;

import com.ixrilix.dataprocess.TextFileStream;
import com.ixrilix.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

public class TextFileStreamTest {
	@Test
	public void testOpenNonExistentDriverFailure() throws InterruptedException {
		// Runs only on Windows, where a drive letter such as z: can name a drive that is not
		// there; on other systems the test passes without checking anything.
		if (System.getProperty("os.name").toUpperCase().indexOf("WIN") != -1) {
			String path = "z:/nonexistent";

			TextFileStream stream = new TextFileStream();
			Assert.assertTrue("should not open path for nonexistent drive",
					stream.open(path) == -1);
		}
	}

	@Test
	public void testCreateFileIfNotExist() throws InterruptedException {
		String path = "C:/nonexistent";
		File file = null;
		try {
			file = new File(path);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextFileStream stream = new TextFileStream();
		Assert.assertTrue("should create file if not exist", stream.open(path) == 0 && file.exists());
		stream.close();
		// Reopening after close must also return 0, now that the file already exists.
		Assert.assertTrue("should be able to open an existing file", 
				stream.open(path) == 0 && file.exists());
		stream.close();
	}

	@Test
	public void testWrite() {
		String dirName = "testdata/textfilestream";
		String fileName = "textdata.txt";
		try {
			FileUtils.deleteDirectory(new File(dirName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextFileStream stream = new TextFileStream(dirName, fileName);

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			Date now = new Date();
			String buffer = now.toString() + ":" + now.getTime() + StringUtil.getNewLine();
			stringBuffer.append(buffer);
			stream.write(buffer);
		}
		String expected = stringBuffer.toString();
		// Requests exactly the character count written across the ten lines and expects the same
		// text back.
		String actual = stream.read(expected.length());
		stream.close();

		Assert.assertTrue("Text data content shoud be same", expected.equals(actual));
	}

	@Test
	public void testReadCompletesSplitCharacter() {
		new File("testdata/textfilestream/multibyte.txt").delete();
		TextFileStream stream = new TextFileStream("testdata/textfilestream", "multibyte.txt");
		stream.write("中a");
		// 中 is one char but more than one byte in multibyte encodings, so read(1) must return it
		// whole, and the next read(1) must return the following a.
		Assert.assertEquals("中", stream.read(1));
		Assert.assertEquals("a", stream.read(1));
		stream.close();
	}
}
