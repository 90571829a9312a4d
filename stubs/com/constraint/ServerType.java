package com.constraint;

/**
 * Stand-in for the speech-scoring SDK's ServerType (not served by any registry): the values the engine
 * passes in its configuration JSON.
 */
public enum ServerType {
    CLOUD("cloud"),
    NATIVE("native"),
    AUTO("auto");

    private final String value;

    ServerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
