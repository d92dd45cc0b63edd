/*
 * Tags for a serialized block's leading byte; AudienceSerializer writes and reads only V1.
 */
package com.ixrilix.starfish.audience;

public enum AudienceDataBlockVersion {
    V0(1), V1(2);

    private final int value;

    private AudienceDataBlockVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
