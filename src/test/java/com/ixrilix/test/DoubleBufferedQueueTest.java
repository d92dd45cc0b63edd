/*
 * Checks that a DoubleBufferedQueue hands out every item when six producer threads and one
 * consumer use it at once, all run together by the GroboUtils multithreaded runner. Each producer
 * enqueues 50000 strings and then bumps the shared finishedEnqueuers counter. The consumer drains
 * the queue in rounds until all six producers are done and the queue is empty, and expects 6 ×
 * 50000 = 300000 dequeues.
 */
package com.ixrilix.test;

import java.util.concurrent.atomic.AtomicInteger;

import com.ixrilix.common.DoubleBufferedQueue;

import junit.framework.TestCase;

import net.sourceforge.groboutils.junit.v1.MultiThreadedTestRunner;
import net.sourceforge.groboutils.junit.v1.TestRunnable;

public class DoubleBufferedQueueTest extends TestCase {
	private DoubleBufferedQueue<String> testQueue = null;
	private final AtomicInteger finishedEnqueuers = new AtomicInteger();

	public DoubleBufferedQueueTest(String name) {
		super(name);
	}

	public void setUp() {
		this.testQueue = new DoubleBufferedQueue<String>();
	}

	public void tearDown() {
		
	}

	public void testConcurrentEnqueueAndDequeue() throws Throwable {
		TestRunnable[] tests = {
				new DequeueRunnable(),
				new EnqueueRunnable(), 
				new EnqueueRunnable(), 
				new EnqueueRunnable(),
				new EnqueueRunnable(), 
				new EnqueueRunnable(),
				new EnqueueRunnable() };
		
		MultiThreadedTestRunner testRunner = new MultiThreadedTestRunner(tests);
        testRunner.runTestRunnables();
	}
	class DequeueRunnable extends TestRunnable {

		public DequeueRunnable(){
			
		}
		public void runTest() throws Throwable {
			
			int totalDequeue = 0;
			Thread.sleep( 1000);
			// Both checks are needed: the counter alone could reach six while items remain, and
			// size alone could read zero in a gap between enqueues.
			while(finishedEnqueuers.get() < 6 || testQueue.size() > 0) {
				Thread.sleep( 100);
				while(testQueue.dequeueCount() > 0) {
					testQueue.dequeue();
					totalDequeue++;
				}
			}
			assertEquals(300000, totalDequeue);
		}
	}
	
	class EnqueueRunnable extends TestRunnable {

		public EnqueueRunnable(){
			
		}
		public void runTest() throws Throwable {
			try{
			int i= 0;
			do{
				Thread.sleep( 1);
				testQueue.enqueue("1");
			}while(++i < 50000);
			System.out.print(String.format("%d thread end!\r\n",Thread.currentThread().getId()));
			}catch(Throwable e){
				throw e;
			}finally{
				// This is in finally so that a producer that fails still counts as finished;
				// otherwise the consumer would wait forever.
				finishedEnqueuers.incrementAndGet();
			}
		}
	}

}
