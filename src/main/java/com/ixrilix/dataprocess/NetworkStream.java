package com.ixrilix.dataprocess;

/**
 * NAME: NetworkStream DESCRIPTION: all network related stream
 * 
 */
public class NetworkStream implements Stream
{
	/**
	 * NOTES: Not implemented yet.
	 */
	@Override
	public int open(String dirName)
	{
		// Every method is a no-op reporting success.
		return StreamStatus.OK;
	}

	@Override
	public String read(int byteCount)
	{
		return "";
	}

	@Override
	public int write(String buffer)
	{
		return StreamStatus.OK;
	}

	@Override
	public void close()
	{
	}
}
