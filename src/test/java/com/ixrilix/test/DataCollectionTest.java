/*
 * Covers three parts of the data collection code. The first test sends records through
 * ContextQueue and DataCollectionThread into per-prefix, per-minute files. The second runs one
 * rotation pass of DataFileInfoThread over a hand-built slot store. The third checks that
 * DataProcessor refuses bad settings before touching disk. Each record is routed by its directory
 * prefix and time.
 */
package com.ixrilix.test;

import com.ixrilix.dataprocess.Context;
import com.ixrilix.dataprocess.ContextQueue;
import com.ixrilix.dataprocess.DataCollectionThread;
import com.ixrilix.dataprocess.DataFileInfo;
import com.ixrilix.dataprocess.DataFileInfoThread;
import com.ixrilix.dataprocess.DataProcessor;
import com.ixrilix.dataprocess.StreamStatus;
import com.ixrilix.dataprocess.TextFileStream;
import com.ixrilix.utils.DatabaseUtil;
import com.ixrilix.utils.DateUtil;
import com.ixrilix.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

public class DataCollectionTest {

	/**
	 * A Context of fixed type 0 whose log string is written verbatim, newline included.
	 */
	static class Record implements Context {
		final String directory;
		final Date time;
		final String line;

		Record(String directory, Date time, String line) {
			this.directory = directory;
			this.time = time;
			this.line = line;
		}

		public int getType() {
			return 0;
		}

		public String getDirectory() {
			return directory;
		}

		public Date getTime() {
			return time;
		}

		public String toLogString() {
			return line;
		}
	}

	@Test
	public void testContextsWrittenToPerMinuteFiles() throws IOException {
		File root = new File("testdata/datacollection");
		// The directory starts empty, so the file counts per prefix reflect only this run.
		FileUtils.deleteDirectory(root);
		DatabaseUtil.initialize(0);
		// The anonymous subclass reads the processor's dataFileInfoStore to find the path of the
		// newest slot for a prefix.
		var processor = new DataProcessor() {
			String newestPath(String prefix) {
				return dataFileInfoStore.get(prefix).getLast().fullPath;
			}
		};
		Assert.assertTrue(processor.initialize(root.getPath(), Arrays.asList("TANX", "GOOGLE")));
		DataCollectionThread collector = DataCollectionThread.getInstance();
		// These are the same two settings that the example reads from
		// sleepTimeIfNoTaskForDataCollection and sleepTimeForDataCollectionTask.
		Assert.assertTrue(collector.initialize(100, 0));
		collector.setDataProcessor(processor);
		collector.start();

		Date now = new Date();
		ContextQueue.getInstance().enqueue(new Record("TANX", now, "tanx now\n"));
		ContextQueue.getInstance().enqueue(new Record("GOOGLE", now, "google now\n"));
		// This record is an hour old. The later asserts expect it in the newest TANX slot's file
		// rather than in a file named for its own minute.
		ContextQueue.getInstance().enqueue(new Record("TANX", DateUtil.addMinute(now, -60), "tanx earlier\n"));
		collector.waitForComplete(30);

		Assert.assertEquals("tanx now\n", read(root, "TANX", now));
		Assert.assertEquals("google now\n", read(root, "GOOGLE", now));
		Assert.assertEquals("tanx earlier\n", FileUtils.readFileToString(new File(processor.newestPath("TANX")), StandardCharsets.UTF_8));
		// TANX gets two files, one for the current minute and one for the newest slot, while
		// GOOGLE gets only its current-minute file.
		Assert.assertEquals(2, new File(root, "TANX").list().length);
		Assert.assertEquals(1, new File(root, "GOOGLE").list().length);
	}

	private static String read(File root, String prefix, Date time) throws IOException {
		// The name is prefix, time and ".0"; the rotation test shows the format, as in
		// TANX.201308011007.0.
		String name = String.format("%s.%s.0", prefix, DateUtil.format(time, DataProcessor.DATE_FORMAT_FOR_FILENAME));
		return FileUtils.readFileToString(new File(new File(root, prefix), name), StandardCharsets.UTF_8);
	}

	@Test
	public void testRotationAppendsNextSlotAndDropsOldest() throws IOException {
		String dir = "testdata/rotation";
		Date start = DateUtil.parseDate("2013/08/01 10:05:00");
		HashMap<String, LinkedList<DataFileInfo>> store = new HashMap<String, LinkedList<DataFileInfo>>();
		// TANX starts with slots at 10:05 and 10:06 and GOOGLE with one at 10:05, all in the same
		// directory.
		store.put("TANX", new LinkedList<DataFileInfo>(Arrays.asList(slot(dir, start), slot(dir, DateUtil.addMinute(start, 1)))));
		store.put("GOOGLE", new LinkedList<DataFileInfo>(Arrays.asList(slot(dir, start))));
		TextFileStream oldest = new TextFileStream(StringUtil.combinePath(dir, "oldest"));
		// A stream is attached to the oldest slot so the test can observe whether the pass closes
		// it.
		store.get("TANX").getFirst().fileStream = oldest;

		// mainLoop is called directly on the test thread, so a single pass runs without starting
		// the thread.
		new DataFileInfoThread(60000, store).mainLoop();

		LinkedList<DataFileInfo> tanx = store.get("TANX");
		Assert.assertEquals(2, tanx.size());
		// The 10:05 slot was dropped and 10:07 appended, so TANX still holds two slots.
		Assert.assertEquals(DateUtil.addMinute(start, 1), tanx.getFirst().timeTag);
		Assert.assertEquals(DateUtil.addMinute(start, 2), tanx.getLast().timeTag);
		Assert.assertEquals(StringUtil.combinePath(dir, "TANX.201308011007.0"), tanx.getLast().fullPath);
		// Writing to the closed stream returns ERROR rather than throwing.
		Assert.assertEquals("the oldest stream is closed", StreamStatus.ERROR, oldest.write("x"));
		Assert.assertEquals(1, store.get("GOOGLE").size());
		// A single slot is also shifted one minute: GOOGLE's 10:05 slot becomes 10:06.
		Assert.assertEquals("GOOGLE.201308011006.0", new File(store.get("GOOGLE").getFirst().fullPath).getName());
	}

	/**
	 * Only dirPath and timeTag are set; fullPath and fileStream keep their defaults.
	 */
	private static DataFileInfo slot(String dir, Date time) {
		DataFileInfo info = new DataFileInfo();
		info.dirPath = dir;
		info.timeTag = time;
		return info;
	}

	@Test
	public void testProcessorRefusesNonPositiveSettings() {
		File root = new File("testdata/refused");
		DatabaseUtil.initialize(0);
		// A zero first constructor argument is enough to make initialize return false.
		Assert.assertFalse(new DataProcessor(0, 60000, 5).initialize(root.getPath(), Arrays.asList("TANX")));
		// The root must not exist afterwards, so the settings check has to run before any
		// directory is created.
		Assert.assertFalse("no directory made", root.exists());
	}
}
