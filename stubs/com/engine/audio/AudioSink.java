package com.engine.audio;

/**
 * Stand-in for the speech-scoring SDK's AudioSink (not served by any registry). BaseSingEngine only
 * holds a field of this type.
 */
public interface AudioSink {
}
