package com.constraint;

/**
 * Stand-in for the speech-scoring SDK's AudioType (not served by any registry): the values the engine
 * passes in its configuration JSON.
 */
public enum AudioType {
    WAV("wav"),
    PCM("pcm");

    private final String value;

    AudioType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
