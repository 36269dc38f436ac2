package com.navercorp.pinpoint.common.replay;

/**
 * Kind of a recorded call, by its short code; codes no constant knows resolve to UNKNOWN.
 */
public enum RecordDataType {
    UNKNOWN((short) -1, "UNKNOWN");

    private final short code;
    /**
     * Kept apart from Enum.name(), which gives the constant's identifier.
     */
    private final String name;

    RecordDataType(short code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A linear scan over all constants that never returns null; -1 also gives UNKNOWN.
     */
    public static RecordDataType findByCode(short code) {
        for (RecordDataType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
