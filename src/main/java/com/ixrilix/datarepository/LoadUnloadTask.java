package com.ixrilix.datarepository;

import com.ixrilix.dbaccess.ConnectionPool;
import com.ixrilix.dbaccess.Database;
import com.ixrilix.utils.DateUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadUnloadTask extends TimerTask {

	private static Log log = LogFactory.getLog(LoadUnloadTask.class);

	/**
	 * Start of the first load window, so the first run loads everything since this date.
	 */
	private final static String DB_START_TIME = "2007/07/01 0:0:0";
	
	/**
	 * Static and public; read by DataBuilder.getIsFirstLoad() while the first load runs.
	 */
	public static boolean firstLoad = true;

	private Connection con = null;	
	// end time of the current load/unload window
	private Timestamp now = null;
	// start time of the current load/unload window
	private Timestamp latestLoadTime = null;

	public LoadUnloadTask() {
		Date date = DateUtil.parseDate(DB_START_TIME);
		latestLoadTime = new Timestamp(date.getTime());
	}

	@Override
	public void run() {
		now = new Timestamp(System.currentTimeMillis());
		
		// The first run only loads; later runs remove rows in the window and then reload them.
		if (firstLoad) {
			load();
			firstLoad = false;
		} else {
			//unload first and then load
			unload();
			load();
		}

		// Next window starts where this one ended. unload() moves now forward, so load uses that
		// later end too.
		latestLoadTime = now;
	}
	
	/**
	 * Load data from db
	 */
	private void load() {
		try {
			con = ConnectionPool.getInstance().getConnection();
			// database processing
			for (DataBuilder builder : BuilderRegister.getBuilders()) {
				builder.load(con, latestLoadTime, now);
			}
			
		} catch (Exception e) {
			log.error(String.format("[DB ERROR] Load data from db failed[start: %s -- end: %s]...", 
					DateUtil.format(latestLoadTime), DateUtil.format(now)), e);
			// The failed window is kept, so the next run loads it again.
			now = latestLoadTime;
		} finally {
			Database.close(con);
        	log.info(String.format("Load data from db done[start: %s -- end: %s]...", 
        			DateUtil.format(latestLoadTime), DateUtil
                    .format(now)));
		}
	}

	/**
	 * Unload data from db
	 */
	private void unload() {
		// Overwrites the end time set in run(), so both the unload and the following load use this
		// later time.
		now = new Timestamp(System.currentTimeMillis());
		try {
			con = ConnectionPool.getInstance().getConnection();
			// database processing
			for (DataBuilder builder : BuilderRegister.getBuilders()) {
				builder.unload(con, latestLoadTime, now);
			}
		} catch (Exception e) {
			log.error(String.format("Unload data from db faild[start: %s -- end: %s]...", 
					DateUtil.format(latestLoadTime), DateUtil.format(now)), e);
			// The failed window is kept, so the next run unloads and loads it again.
			now = latestLoadTime;
		} finally {
			Database.close(con);
        	log.info(String.format("Unload data from db done[start: %s -- end: %s]...", 
        			DateUtil.format(latestLoadTime),DateUtil
                    .format(now)));
		}
	}
}
