/*
 * Pairs a start and an end Date as public fields.
 */
package com.ixrilix.common;

import java.util.Date;

public class TimeRange {
    public Date StartTime;
    public Date EndTime;

    public TimeRange(Date start, Date end) {
        this.StartTime = start;
        this.EndTime = end;
    }
}
