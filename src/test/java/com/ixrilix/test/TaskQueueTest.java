/*
 * Checks that the static TaskQueue runs added tasks in order, skips one cancelled before it was
 * queued, and keeps going after a task throws. It also checks that Queue hands items back first
 * in, first out.
 */
package com.ixrilix.test;

import com.ixrilix.common.Queue;
import com.ixrilix.common.Task;
import com.ixrilix.common.TaskQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TaskQueueTest {

	@Test
	public void testTasksRunInOrder() throws InterruptedException {
		// The list is synchronized because tasks may add to it from another thread while the test
		// polls its size.
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		TaskQueue.setSleepTime(10);
		Task cancelled = record("cancelled", ran);
		cancelled.cancel();
		TaskQueue.addTask(record("first", ran));
		TaskQueue.addTask(cancelled);
		// This task throws between "first" and "last", so seeing "last" run proves a failing task
		// does not stop the queue.
		TaskQueue.addTask(new Task("a task that throws") {
			public void run() {
				throw new IllegalStateException("task failed");
			}
		});
		TaskQueue.addTask(record("last", ran));
		// The test polls up to 100 times at 20 ms, about two seconds, then asserts either way, so
		// a timeout shows up as a list mismatch.
		for (int i = 0; i < 100 && ran.size() < 2; i++) {
			Thread.sleep(20);
		}
		TaskQueue.shutDown();
		Assert.assertEquals(Arrays.asList("first", "last"), ran);
	}

	private static Task record(final String name, final List<String> ran) {
		return new Task(name) {
			public void run() {
				ran.add(name);
			}
		};
	}

	@Test
	public void testQueueIsFirstInFirstOut() {
		Queue<Integer> queue = new Queue<Integer>();
		queue.enqueue(1);
		queue.enqueue(2);
		Assert.assertEquals(Integer.valueOf(1), queue.dequeue());
		Assert.assertEquals(Integer.valueOf(2), queue.dequeue());
		Assert.assertEquals(0, queue.size());
	}
}
