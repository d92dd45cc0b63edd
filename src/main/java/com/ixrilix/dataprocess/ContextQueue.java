/*
 * Holds the one process-wide DoubleBufferedQueue of Context items and creates it lazily. The
 * volatile field with double-checked locking gives concurrent first callers the same queue.
 */
package com.ixrilix.dataprocess;

import com.ixrilix.common.DoubleBufferedQueue;

public final class ContextQueue {
	private static volatile DoubleBufferedQueue<Context> instance = null;
	
	private ContextQueue() {}
	
	public static DoubleBufferedQueue<Context> getInstance(){
		if ( instance == null){
			synchronized(ContextQueue.class){
				if ( instance == null )
					instance = new DoubleBufferedQueue<Context>();
			}
		}
		return instance;
	}
}
