/*
 * Status codes used by Stream methods: zero for success, minus one for failure.
 */
package com.ixrilix.dataprocess;

public interface StreamStatus
{
	public final static int OK = 0;
	public final static int ERROR = -1;
}
