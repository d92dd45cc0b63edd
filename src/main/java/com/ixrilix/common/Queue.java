package com.ixrilix.common;

import java.util.LinkedList;

/**
 * A simple synchronized FIFO queue.
 *
 * @param <E> the data type
 */
public class Queue<E> {

    private LinkedList<E> list;

    /**
     * Construct a new queue.
     */
    public Queue() {
        list = new LinkedList<E>();
    }

    /**
     * Adds the specified element to the tail of this queue.
     */
    public synchronized void enqueue(E e) {
        list.add(e);
    }

    /**
     * Removes and returns the element at the head of this queue.
     */
    public synchronized E dequeue() {
        // Only checked with assertions enabled; otherwise an empty queue makes getFirst throw
        // NoSuchElementException.
        assert list.size() > 0;
        E e = list.getFirst();
        list.removeFirst();
        return e;
    }

    /**
     * Returns the number of elements in this queue.
     */
    public synchronized int size() {
        return list.size();
    }
}
