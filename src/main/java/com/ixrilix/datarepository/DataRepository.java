package com.ixrilix.datarepository;

import java.util.Timer;

/**
 * DESCRIPTION: 
 * 		You can think this as a stored repository or cache for all data needed by DataProcessor.
 * Sometimes we get data from database, or we may get data from some file.
 * 
 */
public class DataRepository {
	// singleton
	private static DataRepository dataRepository = null;
	
	private LoadUnloadTask loadUnloadTask = null;
	
	private Timer loadUnloadTimer = null;
	
	//Constructor
	private DataRepository() {
		loadUnloadTask = new LoadUnloadTask();
		
		loadUnloadTimer = new Timer();

	}
	
	public void setUp(int loadInterval){
		// First run is immediate, then every loadInterval ms. Calling setUp twice throws because a
		// TimerTask can be scheduled only once.
		loadUnloadTimer.schedule(loadUnloadTask, 0, loadInterval);
	}
	
	/**
	 * Get reference of data repository
	 *  
	 * @return DataRepository which is singleton
	 */
	public static DataRepository getInstance(){
		// Lazy creation is unsynchronised, so concurrent first calls could create two instances.
		if(dataRepository == null){
			dataRepository = new DataRepository();
		}
		return dataRepository;
	}

	/**
	 * Dispose repository
	 */
	public void dispose(){
		// Cancelling stops further runs; this instance cannot be set up again.
		loadUnloadTimer.cancel();
	}

}
