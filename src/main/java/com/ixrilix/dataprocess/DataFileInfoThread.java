/*
 * Rotates data files on a fixed interval: each pass adds a new file entry to every subdirectory's
 * list and retires the oldest one. It shares the store with DataFileFlushThread and locks each
 * list the same way, so flushing and closing never overlap on one list.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.common.MainLoopThread;
import com.ixrilix.utils.DateUtil;
import com.ixrilix.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataFileInfoThread extends MainLoopThread {
	private int sleepTimeForNewFileName = 0;
	
	private HashMap<String, LinkedList<DataFileInfo> > dataFileInfoStore;
	
	private static Log log = LogFactory.getLog(DataFileInfoThread.class);
	
	public DataFileInfoThread(int sleepTimeForNewFileName, HashMap<String, LinkedList<DataFileInfo> > dataFileInfoStore){
		super(sleepTimeForNewFileName);
		this.sleepTimeForNewFileName = sleepTimeForNewFileName;
		this.dataFileInfoStore = dataFileInfoStore;
	}
	
	@Override
	public void mainLoop() {
		Iterator<Map.Entry<String, LinkedList<DataFileInfo>>> iterator = this.dataFileInfoStore.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			Map.Entry<String, LinkedList<DataFileInfo> > entry = iterator.next();
			LinkedList<DataFileInfo> dataFileInfoList = entry.getValue();
			String subDir = entry.getKey();

			if (dataFileInfoList != null){
				synchronized (dataFileInfoList) {
					// Empty lists are left alone, since the new entry's directory and time come
					// from existing entries.
					if (dataFileInfoList.size() > 0)
					{
						DataFileInfo dataFileInfo = new DataFileInfo();
						dataFileInfo.dirPath = dataFileInfoList.getFirst().dirPath;
						
						Date timeTagOfLast = dataFileInfoList.getLast().timeTag;
						// The next time tag is one interval after the newest entry, e.g. an
						// interval of 3600000 ms after 10:00 gives 11:00. Names therefore advance
						// evenly, however late the pass actually runs.
						dataFileInfo.timeTag = DateUtil.addMilliSecond(timeTagOfLast, this.sleepTimeForNewFileName);
						
						// Names follow <subDir>.<formatted time>.0 inside the first entry's
						// directory, and the new entry starts without a stream.
						String fileName = String.format("%s.%s.0", subDir, DateUtil.format(dataFileInfo.timeTag, DataProcessor.DATE_FORMAT_FOR_FILENAME));
						dataFileInfo.fullPath = StringUtil.combinePath(dataFileInfo.dirPath, fileName);
						
						dataFileInfoList.add(dataFileInfo);
						
						// The oldest entry is flushed and closed before it is removed, so its
						// buffered data is written out. After each pass the list keeps the same
						// length.
						DataFileInfo firstDataFileInfo = dataFileInfoList.getFirst();
						if (firstDataFileInfo.fileStream != null){
							firstDataFileInfo.fileStream.flush();
							firstDataFileInfo.fileStream.close();
							log.debug("DataFileInfoThread closed file: " + firstDataFileInfo.fullPath);
							firstDataFileInfo.fileStream = null;
						}
						
						dataFileInfoList.removeFirst();
					}
				}
			}
		}
	}
}
