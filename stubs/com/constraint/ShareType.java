package com.constraint;

/**
 * Stand-in for the speech-scoring SDK's ShareType (not served by any registry): the values the engine
 * passes in its configuration JSON.
 */
public enum ShareType {
    SOURCE_EN("en"),
    SOURCE_CH("cn"),
    SOURCE_BOTN("mix");

    private final String value;

    ShareType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
