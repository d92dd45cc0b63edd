/*
 * Describes one unit of queued work: its type, directory, time, and log text.
 */
package com.ixrilix.dataprocess;

import java.util.Date;

public interface Context {	
	int getType();
	
	String getDirectory();
	
	Date getTime();
	
	String toLogString();
}
