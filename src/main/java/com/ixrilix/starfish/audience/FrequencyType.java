package com.ixrilix.starfish.audience;

/**
 * 展现频次类型: the window a frequency count covers. getValue() is the ordinal, which
 * AudienceSerializer stores and indexes values() with.
 */
public enum FrequencyType {
    /**
     * Add new types only at the end: reordering shifts the ordinals that stored blocks hold.
     */
    HOUR, DAY, WEEK, MONTH;

    public int getValue() {
        return ordinal();
    }
}
