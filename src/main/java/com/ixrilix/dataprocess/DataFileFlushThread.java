/*
 * Periodically flushes every open data file stream listed in the store it shares with
 * DataFileInfoThread, which rotates those files.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.common.MainLoopThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataFileFlushThread extends MainLoopThread {
	private HashMap<String, LinkedList<DataFileInfo> > dataFileInfoStore;
	
	private static Log log = LogFactory.getLog(DataFileFlushThread.class);
	
	public DataFileFlushThread(int sleepTimeForDataFlush, HashMap<String, LinkedList<DataFileInfo> > dataFileInfoStore){
		super(sleepTimeForDataFlush);
		this.dataFileInfoStore = dataFileInfoStore;
	}
	
	@Override
	public void mainLoop() {
		Iterator<Map.Entry<String, LinkedList<DataFileInfo>>> iterator = this.dataFileInfoStore.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			Map.Entry<String, LinkedList<DataFileInfo> > entry = iterator.next();
			LinkedList<DataFileInfo> dataFileInfoList = entry.getValue();

			if (dataFileInfoList != null){
				// Locking each list keeps the rotation thread from closing or removing a stream
				// while it is being flushed. Entries whose stream is null are skipped.
				synchronized (dataFileInfoList) {
					for (DataFileInfo dataFileInfo : dataFileInfoList) {
						if (dataFileInfo.fileStream != null){
							dataFileInfo.fileStream.flush();
							log.debug("DataFileFlushThread flushed file: " + dataFileInfo.fullPath);
						}
					}
				}
			}
		}
	}
}
