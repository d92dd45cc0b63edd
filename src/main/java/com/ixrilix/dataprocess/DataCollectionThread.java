/*
 * Background consumer that drains ContextQueue and hands each Context to a DataProcessor. The
 * order of calls matters: call getInstance, then initialize and setDataProcessor, before the loop
 * runs. At shutdown, call waitForComplete and then dispose.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.common.DoubleBufferedQueue;
import com.ixrilix.common.MainLoopThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DataCollectionThread extends MainLoopThread {

	private DataProcessor dataProcessor;
	private DoubleBufferedQueue<Context> contextQueue;
	
	private static int sleepTimeIfNoTask = 0;
	private static int sleepTimeForTask = 0;
	
	private static Log log = LogFactory.getLog(DataCollectionThread.class);
	
	public boolean initialize(int sleepTimeIfNoTaskForDataCollection, int sleepTimeForDataCollectionTask){
		log.info("Starting DataCollectionThread initialization...");
		
		contextQueue = ContextQueue.getInstance();
		
		sleepTimeIfNoTask = sleepTimeIfNoTaskForDataCollection;
		sleepTimeForTask = sleepTimeForDataCollectionTask;
		
		// Succeeds only when the idle sleep is positive, the per-task interval is non-negative,
		// and the queue exists.
		if (sleepTimeIfNoTask > 0 && sleepTimeForTask >= 0 && contextQueue != null){
			log.info("DataCollectionThread initialization completed successfully.");
			return true;
		}
		
		log.info("DataCollectionThread initialization failed.");
		return false;
	}
	
	public void setDataProcessor(DataProcessor dataProcessor){
		this.dataProcessor = dataProcessor;
	}
	
	@Override
	public void mainLoop() throws InterruptedException {
		// Handles at most one context per loop pass. Because it sleeps only when the queue is
		// empty, a busy queue drains without pauses.
		if (contextQueue.dequeueCount() > 0){
			Context context = contextQueue.dequeue();
			this.dataProcessor.process(context);
		}else{
			try {
				Thread.sleep(sleepTimeIfNoTask);
			} catch (InterruptedException e) {
				log.error("DataCollectionThread mainLoop method has been interrupted.");
				log.error(e);
				// Rethrown so the caller of mainLoop sees the interruption.
				throw e;
			}
		}
	}
	
	/**
	 * To ensure all data is processed, before the thread is stopped
	 */
	public void waitForComplete(int timeout){
		if (this.isAlive()){
			int secondCount = 0;
			// Polls once a second. With timeout 3 the loop sleeps at most four times, since the
			// break fires when the count reaches 4.
			while (contextQueue.size() > 0){
				try {
					log.info("Data is in processing before cookie mapping server shutdown...remaining tasks: " + contextQueue.size());
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					log.error("DataCollectionThread waitForComplete method has been interrupted.");
					log.error(e);
				}
				
				if (++secondCount > timeout) break;
			}
			
			// Streams are closed even if the timeout left tasks in the queue.
			this.dataProcessor.closeAllStream();
			
			log.info("Data process completed.");
		}
	}
	
	public void dispose(){
		log.info("Disposing DataCollectionThread...");
		this.dataProcessor.dispose();
		this.dataProcessor = null;
		log.info("DataCollectionThread disposed.");
	}
	
	private DataCollectionThread(int milliSecond) {
		super(milliSecond);
	}

	private static DataCollectionThread instance = null; 
	
	public static DataCollectionThread getInstance(){
		if (instance == null){
			synchronized(DataCollectionThread.class){
				if (instance == null)
					instance = new DataCollectionThread(sleepTimeForTask);
			}
		}
		return instance;
	}

}
