/*
 * Mutable record of one data file: directory, full path, time tag, stream.
 */
package com.ixrilix.dataprocess;

import java.util.Date;

public class DataFileInfo {
	public String dirPath;
	public String fullPath;
	public Date timeTag;
	public FileStream fileStream;
}
