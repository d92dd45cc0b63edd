/*
 * A base for units of work: subclasses supply run, and cancel clears isLive, which TaskQueue
 * checks so that a cancelled task still in the queue is skipped.
 */
package com.ixrilix.common;

public abstract class Task {
    protected boolean isLive = true;
    private String description = "";

    public Task(String description) {
        this.description = description;
    }

    public abstract void run();

    public void cancel() {
        isLive = false;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLive() {
        return isLive;
    }
}
