package com.ixrilix.dataprocess;

import java.io.Closeable;

/**
 * NAME: Stream DESCRIPTION: base class for all kinds of stream, e.g. NetworkStream, FileStream and etc.
 * 
 */
public interface Stream extends Closeable
{
	public int open(String path);

	public String read(int byteCount);

	/**
	 * NOTES:
	 * return StreamStatus.ERROR on failure.
	 */
	public int write(String buffer);
	/**
	 * Don't throw out exception
	 */
	public void close();
}
