/*
 * Runs Tasks one at a time on a single background thread, created and started when the class
 * loads. addTask adds a non-null task to a concurrent queue. The loop polls that queue, runs live
 * tasks and drops cancelled ones. When the queue is empty, it sleeps for sleepTime milliseconds if
 * that value is positive. An exception from a task is logged with the task's description, and the
 * loop continues. shutDown clears the run flag and interrupts the thread so the loop exits.
 */
package com.ixrilix.common;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskQueue extends Thread {
    private static Log log = LogFactory.getLog(TaskQueue.class);

    /**
     * At the default of 0 an empty queue is polled again immediately, with no pause.
     */
    public static int sleepTime = 0;

    // The run flag
    private AtomicBoolean runningFlag = null;

    private static TaskQueue instance = null;
    private ConcurrentLinkedQueue<Task> queue = new ConcurrentLinkedQueue<Task>();

    static {
        instance = new TaskQueue();
    }

    private TaskQueue() {
        runningFlag = new AtomicBoolean(true);
        start();
    }

    public static void addTask(Task task) {
        if (task == null) {
            return;
        }
        instance.queue.add(task);
    }

    public static void setSleepTime(int time) {
        sleepTime = time;
    }

    public static void shutDown() {
        instance.runningFlag.set(false);

        instance.interrupt();
    }

    @Override
    public void run() {
        while (runningFlag.get()) {
            Task task = null;
            try {
                task = instance.queue.poll();
                if (task != null && task.isLive) {
                    task.run();
                } else if (task == null && sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception ex) {
                if (task != null) {
                    log.error(task.getDescription(), ex);
                } else {
                    log.error(ex.getMessage());
                }
            }
        }
    }
}
