package com.ixrilix.common;

/**
 * Callback taking one item; no return value.
 */
public interface Action<T> {
    /**
     * Performs this action on the given item.
     */
    void call(T item);
}
