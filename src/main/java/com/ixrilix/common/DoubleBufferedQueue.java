/*
 * Passes items from producers to a consumer through two linked lists. enqueue appends to the list
 * chosen by queueIndex, while dequeue and dequeueCount read the other list at queueIndex ^ 1. The
 * constructor starts a background thread that wakes every two seconds, takes dequeueLock and then
 * queueBuffer, and flips queueIndex when the output list is empty and the input list is not. A new
 * item becomes visible to dequeue only after such a swap, so it can wait up to one sleep period.
 */
package com.ixrilix.common;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A queue with an input buffer and an output buffer that a background thread
 * swaps when the output buffer runs empty.
 */
public class DoubleBufferedQueue<T> {

    private static Log log = LogFactory.getLog(DoubleBufferedQueue.class);

    private static final int THREAD_SLEEP_TIME = 2000;

    private ArrayList<LinkedList<T>> queueBuffer;
    /**
     * Holds 0 or 1: the list at this index takes new items, and the list at queueIndex ^ 1 is the
     * one being drained.
     */
    private Integer queueIndex;
    private Object dequeueLock;

    public DoubleBufferedQueue() {
        LinkedList<T> q1 = new LinkedList<T>();
        LinkedList<T> q2 = new LinkedList<T>();

        queueBuffer = new ArrayList<LinkedList<T>>();

        queueBuffer.add(q1);
        queueBuffer.add(q2);

        queueIndex = 0;

        dequeueLock = new Object();

        initThread();
    }

    private void initThread() {
        Runnable queueRunnable = new QueueRunnable();
        Thread thread = new Thread(queueRunnable);
        thread.start();
    }

    /**
     * Put the t to current input queue
     */
    public void enqueue(T t) {
        // Locks the buffer list, which the swap holds too, so no two enqueuers write at once.
        synchronized (queueBuffer) {
            queueBuffer.get(queueIndex).offer(t);
        }
    }

    public int dequeueCount() {
        int retValue = 0;
        synchronized (dequeueLock) {
            retValue = queueBuffer.get(queueIndex ^ 1).size();
        }
        return retValue;
    }

    public int size() {
        synchronized (dequeueLock) {
            synchronized (queueBuffer) {
                return (queueBuffer.get(queueIndex ^ 1).size() + queueBuffer.get(queueIndex).size());
            }
        }

    }

    /**
     * Get the t from output queue
     */
    public T dequeue() {
        T retValue = null;
        synchronized (dequeueLock) {
            // Returns null when the output list is empty, even if items are waiting in the input
            // list for the next swap.
            retValue = queueBuffer.get(queueIndex ^ 1).poll();
        }
        return retValue;
    }

    class QueueRunnable implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(THREAD_SLEEP_TIME);
                    synchronized (dequeueLock) {
                        synchronized (queueBuffer) {
                            // Swaps only once the output list is fully drained, so no unread item
                            // ends up in the list that becomes the new input.
                            if (0 == queueBuffer.get(queueIndex ^ 1).size()
                                    && 0 != queueBuffer.get(queueIndex).size()) {
                                queueIndex = queueIndex ^ 0x1;
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error(String.format("DoubleBufferedQueue thread's exception: %s", e.toString()));
                }
            }
        }
    }

}
