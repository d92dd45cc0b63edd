/*
 * Writes each record to a per-minute text file under a directory named by its prefix. initialize
 * creates the directories and builds, for each prefix, a list of time-tagged file slots. It then
 * hands the same slot map to two service threads and starts them. process looks up the slot list
 * for the record's directory, locks it, and writes through the stream getStream picks or lazily
 * opens. dispose stops and awaits the threads, flushes and closes every open stream, and empties
 * the map, so process only finds slots between initialize and dispose.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.common.MainLoopThread;
import com.ixrilix.utils.DatabaseUtil;
import com.ixrilix.utils.DateUtil;
import com.ixrilix.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NAME: DataProcessor 
 * DESCRIPTION: Push data to file or other stream
 * 
 */
public class DataProcessor
{
	public final static int DEFAULT_SLEEP_TIME_FOR_DATA_FLUSH  = 10000;
	public final static int DEFAULT_SLEEP_TIME_FOR_NEW_FILE_NAME  = 60000;
	/**
	 * Number of one-minute file slots kept per prefix; initialize refuses to start when it is zero
	 * or less.
	 */
	public final static int DEFAULT_RECENT_ACTIVE_FILE_COUNT  = 5;
	/**
	 * Minute resolution matches the one-minute slots, so each slot of a prefix gets its own file
	 * name.
	 */
	public  static final String DATE_FORMAT_FOR_FILENAME = "yyyyMMddHHmm";
	
	/**
	 * Keyed by prefix, which process and getStream match against the context's directory. Each
	 * list runs oldest slot first, and each list is also the lock that guards its slots in
	 * process, getStream and closeAllStream.
	 */
	protected final HashMap<String, LinkedList<DataFileInfo>> dataFileInfoStore = new HashMap<String, LinkedList<DataFileInfo>>();
	private int sleepTimeForDataFlush;
	private int sleepTimeForNewFileName;
	private int recentActiveFileCount;
	/**
	 * Filled by initialize and emptied by dispose.
	 */
	private final List<MainLoopThread> serviceThreads = new ArrayList<MainLoopThread>(2);
	
	private static Log log = LogFactory.getLog(DataProcessor.class);
	
	public DataProcessor()
	{
		this.sleepTimeForDataFlush  = DEFAULT_SLEEP_TIME_FOR_DATA_FLUSH;
		this.sleepTimeForNewFileName  = DEFAULT_SLEEP_TIME_FOR_NEW_FILE_NAME;
		this.recentActiveFileCount = DEFAULT_RECENT_ACTIVE_FILE_COUNT;
	}
	
	/**
	 * Values are not checked here; initialize refuses to start when any of them is zero or
	 * negative.
	 */
	public DataProcessor(int sleepTimeForDataFlush, int sleepTimeForNewFileName, int recentActiveFileCount)
	{
		this.sleepTimeForDataFlush =sleepTimeForDataFlush;
		this.sleepTimeForNewFileName =sleepTimeForNewFileName;
		this.recentActiveFileCount = recentActiveFileCount;
	}
	
	public final boolean initialize(String root, Collection<String> filePrefixes)
	{
		log.info("Starting DataProcessor initialization...");
		// Zero is rejected as well as negative values.
		if(this.sleepTimeForDataFlush <= 0 || this.sleepTimeForNewFileName <= 0 || this.recentActiveFileCount <= 0)
		{
			log.error(String.format("DataProcessor initialize method got negative configuration:"
					+ "sleepTimeForDataFlush[%d], sleepTimeForNewFileName[%d], recentActiveFileCount[%d].", 
					this.sleepTimeForDataFlush, this.sleepTimeForNewFileName, this.recentActiveFileCount));
			return false;
		}
		
		boolean ret = true;
		// Only checked when assertions are enabled.
		assert root != null && filePrefixes != null && filePrefixes.size() > 0;
		
		for(String prefix : filePrefixes)
		{
			String dirPath = StringUtil.combinePath(root, prefix);
			File directory = new File(dirPath);
			if(!directory.exists())
			{
				// mkdirs also creates missing parents. On failure the method returns at once,
				// leaving lists already stored for earlier prefixes and starting no threads.
				ret = directory.mkdirs();
				if(!ret)
				{
					log.error(String.format("DataProcessor initialize method failed to create directory '%s'.", dirPath));
					return ret;
				}
			}
			LinkedList<DataFileInfo> dataFileInfoList = new LinkedList<DataFileInfo>();
			
			// Builds recentActiveFileCount one-minute slots centred on the current DB time, oldest
			// first. With the default 5 the offsets are -2..+2 minutes (5/2 - 4 = -2 up to 5/2 - 0
			// = 2).
			for(int minute = recentActiveFileCount - 1; minute >= 0 ; -- minute)
			{
				// For an even count the window leans forward: with 4 slots the offsets run from
				// 4/2 - 3 = -1 up to +2 minutes. The DB time is read again for each slot.
				Date time = DateUtil.addMinute(DatabaseUtil.getCurrentDBTime(), this.recentActiveFileCount / 2 - minute);
				
				DataFileInfo dataFileInfo = new DataFileInfo();
				dataFileInfo.dirPath = dirPath;
				dataFileInfo.timeTag = time;
				// Gives names of the form prefix.<minute stamp>.0 inside the prefix directory.
				String fileName = String.format("%s.%s.0",prefix, DateUtil.format(time, DATE_FORMAT_FOR_FILENAME));
				dataFileInfo.fullPath = StringUtil.combinePath(dirPath, fileName);
	
				dataFileInfoList.add(dataFileInfo);
			} //end of for
			// A duplicate prefix replaces the list built for it before.
			this.dataFileInfoStore.put(prefix, dataFileInfoList);
		}// end of for
		
		log.info("DataProcessor initialize method starting all service threads...");
		// Both threads receive the same map object that process and getStream use.
		this.serviceThreads.add(new DataFileInfoThread(this.sleepTimeForNewFileName, this.dataFileInfoStore));
		this.serviceThreads.add(new DataFileFlushThread(this.sleepTimeForDataFlush, this.dataFileInfoStore));
		
		try
		{
			for(MainLoopThread serviceThread : this.serviceThreads)
			{
				// A thread whose initialize returns false is skipped without changing the result.
				if(serviceThread.initialize())
				{
					serviceThread.start();
				}
			}
		}
		catch(Exception ex)
		{
			// Threads started before the exception keep running.
			log.error("DataProcessor initialize method got exception.", ex);
			ret = false;
			return ret;
		}
		log.info("DataProcessor initialization completed successfully.");
		return ret;
	}

	/**
	 * With an unknown directory there is no list, so the map itself is locked, getStream returns
	 * null, and the record is only logged as an error.
	 */
	public final void process(Context context)
	{
		Date time = context.getTime();
		LinkedList<DataFileInfo> dataFileInfoList = this.dataFileInfoStore.get(context.getDirectory());
		// Holds the list's monitor until the record is written, so rotation cannot close the stream
		// in between.
		synchronized(dataFileInfoList != null ? dataFileInfoList : this.dataFileInfoStore)
		{
			Stream stream = getStream(context, time);
			
			if(stream != null)
			{
				stream.write(context.toLogString());
			}
			else
			{
				log.error("DataProcessor process method cannot find stream for Context: " + context.toLogString());
			}
		}
	}

	/**
	 * Picks the slot whose time tag falls in the same minute as now, else the newest slot, and
	 * opens its stream on first use. With the default five slots built at minute T, a record at
	 * T+1 uses the fourth slot, while one at T-5 or T+7 falls back to the last. Returns null when
	 * the directory is unknown, its list is empty, or opening fails; a failed open is retried on
	 * the next call. Locking the list again is harmless when process already holds it, as Java
	 * monitors are reentrant.
	 */
	public  Stream getStream(Context context, Date now)
	{
		String directory = context.getDirectory();
		if(this.dataFileInfoStore.containsKey(directory))
		{
			LinkedList<DataFileInfo> dataFileInfoList = this.dataFileInfoStore.get(directory);
			assert dataFileInfoList != null;
			
			synchronized(dataFileInfoList)
			{
				if(dataFileInfoList.size() > 0)
				{
					DataFileInfo matchedDataFileInfo = null;
					for(DataFileInfo dataFileInfo : dataFileInfoList)
					{
						if(DateUtil.equalsInMinute(dataFileInfo.timeTag, now))
						{
							matchedDataFileInfo = dataFileInfo;
							break;
						}
					}
					
					if(matchedDataFileInfo == null)
					{
						matchedDataFileInfo = dataFileInfoList.getLast();
					}
					
					if(matchedDataFileInfo.fileStream == null)
					{
						FileStream fileStream = new TextFileStream();
						int status = fileStream.open(matchedDataFileInfo.fullPath);
						if (status == StreamStatus.OK)
						{
							matchedDataFileInfo.fileStream = fileStream;
						}
					}
					return matchedDataFileInfo.fileStream;
				}
			}
		}
		
		log.warn("DataProcessor getStream method cannot find appropriate stream.");
		return null;
	}
	
	/**
	 * Setting each stream to null afterwards lets getStream reopen the file later, in append mode,
	 * while the map still holds the slot.
	 */
	public final void closeAllStream()
	{
		Iterator<Map.Entry<String, LinkedList<DataFileInfo>>> iterator = this.dataFileInfoStore.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String, LinkedList<DataFileInfo>> entry = iterator.next();
			LinkedList<DataFileInfo> dataFileInfoList = entry.getValue();
			if(dataFileInfoList != null)
			{
				synchronized(dataFileInfoList)
				{
					for(DataFileInfo dataFileInfo : dataFileInfoList)
					{
						if(dataFileInfo.fileStream != null )
						{
							dataFileInfo.fileStream.flush();
							dataFileInfo.fileStream.close();
							log.debug("DataProcessor closeAllStream method closed file: " + dataFileInfo.fullPath);
							dataFileInfo.fileStream = null;
						}
					}
				}
			}
		}//end of while
	}//end of closeAllStream method
	
	/**
	 * All threads are told to stop first and then awaited one by one, so their shutdowns overlap.
	 * Streams are closed only after the wait. The map is cleared last, so any later process call
	 * finds no list.
	 */
	public final void dispose()
	{
		log.info("Disposing DataProcessor...");
		for(MainLoopThread serviceThread : this.serviceThreads)
		{
			serviceThread.shutdown(false);
		}
		
		// The longer of the two intervals; with the defaults, 60000 against 10000 gives 60000.
		int maxSleepTime = (this.sleepTimeForDataFlush > this.sleepTimeForNewFileName) ? this.sleepTimeForDataFlush : this.sleepTimeForNewFileName;
		for(MainLoopThread serviceThread : this.serviceThreads)
		{
			serviceThread.waitUntilExitOrTimeout(maxSleepTime, 100);
		}
		
		closeAllStream();
		this.serviceThreads.clear();
		this.dataFileInfoStore.clear();
		log.info("DataProcessor disposed.");
	}
}
